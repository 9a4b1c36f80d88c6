/*
 * Times Pulser on a real clock. Each pulse records its count and time, and pulse 1 can sleep to
 * fall behind. The tests check counting from 1, that stop ends pulses, that late pulses share one
 * time, and that suspend and resume hold and restart without a burst.
 */
package JUtil.mm;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class PulserTest
{
	List<long[]> got=new ArrayList<>();
	int sleep=0;

	Pulser pulser(int period)
	{
		return new Pulser(period,(c,t)->{
			synchronized (got) { got.add(new long[]{c,t}); }
			// Only pulse 1 sleeps, for sleep milliseconds, making the pulses after it late.
			try { Thread.sleep(c==1?sleep:0); } catch (InterruptedException e) { }
		});
	}

	int count() { synchronized (got) { return got.size(); } }

	@Test public void pulsesCountUpOnItsOwnThreadUntilStopped() throws Exception
	{
		Pulser p=pulser(20);
		Thread.sleep(210);
		p.stop();
		Thread.sleep(60);
		int n=count();
		// About ten 20 ms periods pass; the wide bounds allow for thread start and timer slack.
		assertTrue(n>=6&&n<=11);
		for (int i=0;i<n;i++) assertEquals(i+1,got.get(i)[0]);
		Thread.sleep(100);
		assertEquals(n,count());
	}

	@Test public void latePulsesCatchUpWithOneTime() throws Exception
	{
		sleep=110;
		Pulser p=pulser(50);
		Thread.sleep(250);
		p.stop();
		// Pulse 1 takes 110 ms of a 50 ms period, so pulses 2 and 3 are both overdue and carry the
		// same time.
		assertEquals(got.get(1)[1],got.get(2)[1]);
		assertTrue(got.get(3)[1]>got.get(2)[1]);
	}

	@Test public void suspendHoldsAndResumeGoesOnWithoutBurst() throws Exception
	{
		Pulser p=pulser(20);
		Thread.sleep(100);
		p.suspend();
		while (!p.suspended) Thread.sleep(5);
		Thread.sleep(50);
		int n=count();
		Thread.sleep(200);
		assertEquals(n,count());
		p.resume();
		Thread.sleep(70);
		p.stop();
		assertTrue(count()>=n+2);
		// Different times for the first two pulses after resume mean the suspended time is not run
		// as a backlog.
		assertTrue(got.get(n+1)[1]>got.get(n)[1]);
	}

	@Test public void resumeOrStopRightAfterSuspendingTakesEffect() throws Exception
	{
		// A 1 ms period puts resume right after suspend; each round needs at least one pulse
		// within 30 ms.
		Pulser p=pulser(1);
		for (int i=0;i<100;i++)
		{
			p.suspend();
			while (!p.suspended) Thread.yield();
			p.resume();
			int n=count();
			Thread.sleep(30);
			assertTrue("round "+i,count()>n);
		}
		p.suspend();
		Thread.sleep(30);
		p.stop();
		Thread.sleep(30);
		assertNull(p.thread);
	}
}
