package JUtil.mm;

/**
 * Receives each pulse with its count, starting at 1, and the tick's clock time in milliseconds.
 */
public interface pulseListener
{
	void pulse(int pulsecount,long tim);
}
