/*
 * Runs a background thread, started by the constructor, that calls the listener's pulse about once
 * every period milliseconds with a rising count. Lost time is caught up with extra pulses, while
 * suspend, resume and stop only set flags that the loop checks between ticks.
 */
package JUtil.mm;

public class Pulser implements Runnable
{
	public int period;
	Thread thread=null;
	pulseListener destination;
	int count=0;
	boolean letsstop=false;
	protected boolean letssuspend=false,suspended=false;
	public boolean running=true;
	
	public synchronized void stop(){ letsstop=true; notifyAll(); }
	
	public synchronized void suspend()
	{
		if (thread!=null)
		{
			letssuspend=true;
		}
	}	

	public synchronized void resume()
	{
		letssuspend=false;
		notifyAll();
	}
	
	public void run() 
	{
		long time1,time2,timediff;
		// loop it to get asyncro'd
		time1=System.currentTimeMillis();
		
		while (running)
		{
			try
			{
				if (letsstop)
				{
					thread=null;
					return;
					}
					
				if (letssuspend)
				{
					suspended=true;
					// Waits on the lock that resume() and stop() take, so neither can come between.
					synchronized (this) { while (letssuspend&&!letsstop) wait(); }
					suspended=false;
					time1=System.currentTimeMillis();
				}
			} catch (Exception err){ System.out.println("Pulser::Suspend err: "+err); }
			
			time2=System.currentTimeMillis();
			timediff=(time2-time1);
			// When more than a period late, one pulse fires per whole elapsed period, but only
			// while under 3 periods remain: with period 20 and 70 ms elapsed, the 70 step is
			// skipped, the 50 and 30 steps pulse, and time1 advances 60.
			if (timediff<period) try
			{
				Thread.sleep(period-timediff);
			} catch (InterruptedException ie){ ; }
			else
			while(timediff>period)
			{
				if (timediff<period*3) destination.pulse(++count,time2);
				timediff-=period;
				time1+=period;
				}
			}
		}

	public Pulser(int period,pulseListener p)
	{
		this.period=period;
		destination=p;
		if (thread==null)
		{
			thread=new Thread(this);
			thread.start();
			}
		}
	}
