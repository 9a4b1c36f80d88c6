/*
 * Drives the EuroSpace applet end to end. Each test starts a ScoreServer on a free localhost port
 * with a temporary score file, then opens the applet in an AppletViewer frame and stops its clock.
 * From then on frames advance only through direct pulse calls, so each step runs on the test
 * thread in a fixed order. Input goes in as AWT 1.0 Events through handleEvent, and results are
 * read from the applet's fields and from the score file. close disposes the frame and stops the
 * server after each test.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Event;
import java.awt.Robot;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EuroSpaceTest
{
	@Rule public TemporaryFolder tmp=new TemporaryFolder();
	HttpServer server;
	File scorefile;
	AppletViewer v;
	EuroSpace es;
	/**
	 * When set before host, the server is stopped right after it starts, so every score request
	 * the applet makes fails.
	 */
	boolean down;

	/** Starts the score server, seeded with n entries of score at time, and hosts the applet with its clock stopped. */
	void host(long time,int n,int score,String... params) throws Exception
	{
		scorefile=tmp.newFile("scores.txt");
		// Seed lines use the server's time*name*score format. A time of 0 lies before this week's
		// Monday, so those entries reach only the all-time list; the current time puts them in
		// both lists.
		for (int p=0;p<n;p++)
			Files.write(scorefile.toPath(),(time+"*old"+p+"*"+score+"\n").getBytes(),StandardOpenOption.APPEND);
		// Port 0 lets the system pick a free port, which is read back below for the code base URL.
		server=ScoreServer.start(0,new File("target/classes"),scorefile);
		if (down) server.stop(0);
		// AppletViewer takes the code base, width and height first, and name=value parameters
		// after them.
		List<String> args=new ArrayList<>(List.of("http://localhost:"+server.getAddress().getPort()+"/","400","300"));
		args.addAll(List.of(params));
		v=AppletViewer.open(args.toArray(new String[0]));
		es=v.applet;
		es.stop();
		// With the applet's own clock stopped, the test drives every frame. The three-period sleep
		// lets a pulse already under way end before any field is read.
		Thread.sleep(3*EuroSpace.period);
		settle();
	}

	@After public void close()
	{
		if (v!=null) v.frame.dispose();
		if (server!=null) server.stop(0);
	}

	/**
	 * Robot.waitForIdle blocks until the AWT event queue is empty, so events such as showing the
	 * name field are handled before the next assertion.
	 */
	void settle() throws Exception { new Robot().waitForIdle(); }
	/**
	 * Runs n frames synchronously, passing the loop index and 0 to pulse.
	 */
	void frames(int n) { for (int p=0;p<n;p++) es.pulse(p,0); }
	void send(int id,int x,int y) { es.handleEvent(new Event(es,0,id,x,y,0,0)); }
	void click() { send(Event.MOUSE_DOWN,200,200); }
	/**
	 * The field's text is set before the action event is sent; the event's target is either the
	 * button or the field.
	 */
	void enter(String name,Object target) { es.textField1.setText(name); es.handleEvent(new Event(target,Event.ACTION_EVENT,name)); }

	/** Starts a game and runs the level title; monsters only come when a test starts them. */
	void play()
	{
		click();
		frames(EuroSpace.levellen+1);
		es.mon_cd=0;
		send(Event.MOUSE_MOVE,200,400);
	}

	/** A bomb on the ship kills it; the death spiral runs to the respawn. */
	void die()
	{
		// The blink test shows that a bomb does not kill while lifelen is below lifeflash, so
		// lifelen is raised past lifeflash first.
		es.lifelen=EuroSpace.lifeflash+1;
		es.bomb[0].show=true;
		es.bomb[0].setpos(es.ship.x,es.ship.y);
		frames(70);
	}

	/** Plays and loses the last life with the given score. */
	void gameover(int score)
	{
		play();
		es.score=score;
		es.lives=1;
		die();
	}

	/** Puts the monster and a still shot in mid screen, for the next frame to hit. */
	void shoot(JSPRITE j)
	{
		j.setpos(200,100);
		es.shot[0].show=true;
		es.shot[0].setpos(200,100);
		// With dy 0 the shot stays at 200,100 for the frame that checks the hit.
		es.shot[0].dy=0;
		frames(1);
	}

	@Test public void startShowsTitleScreen() throws Exception
	{
		PrintStream out=System.out;
		ByteArrayOutputStream status=new ByteArrayOutputStream();
		System.setOut(new PrintStream(status,true));
		// showStatus prints to System.out, which is captured here and restored even if host
		// throws.
		try { host(System.currentTimeMillis(),1,500); } finally { System.setOut(out); }
		assertTrue(status.toString().matches("(?s).*Henter grafik\\..*Forbereder grafik\\..*Henter highscores\\..*"));
		assertEquals(400,es.w);
		assertEquals(300,es.h);
		assertEquals(1000,es.thegfx.getWidth(null));
		assertEquals(EuroSpace.m_wait,es.mode);
		assertTrue(es.pspace.show&&es.js_head.show&&es.js_bouncer.show);
		assertEquals("old0",es.scores.names_all[0]);
	}

	@Test public void attractCycleAlternatesWaitAndHighscores() throws Exception
	{
		host(System.currentTimeMillis(),2,500);
		// After scorewait+1 frames the attract screen turns to highscores. The two seeded entries
		// fill places 0 and 1, and the server pads the rest with ... and 0.
		frames(EuroSpace.scorewait+1);
		assertEquals(EuroSpace.m_scores,es.mode);
		assertTrue(es.scores.servercontact);
		assertEquals(500,es.scores.scores_all[1]);
		assertEquals("...",es.scores.names_all[2]);
		frames(EuroSpace.scorewait+1);
		assertEquals(EuroSpace.m_wait,es.mode);
	}

	@Test public void playMovesFiresScoresAndEndsLevel() throws Exception
	{
		host(0,0,0);
		click();
		assertEquals(EuroSpace.m_level,es.mode);
		frames(EuroSpace.levellen+1);
		assertEquals(EuroSpace.m_game,es.mode);
		assertEquals(1,es.level);
		assertEquals(11,es.mon_killcd);
		send(Event.MOUSE_MOVE,100,116);
		frames(60);
		assertEquals(100,es.ship.x);
		assertEquals(100,es.ship.y);
		click();
		assertTrue(es.shot[0].show);
		frames(1);
		// One frame after the click, the shot from a ship at y 100 is expected at y 71.
		assertEquals(100-25-4,es.shot[0].y);
		// l_typeinit starts one monster type by hand, so the test controls what is on screen.
		es.l_typeinit(EuroSpace.l_jump);
		shoot(es.logo);
		// Only after killlen frames of dying do the logo's 75 points count and the kill count drop
		// from 11 to 10.
		frames(es.logo.killlen);
		assertEquals(75,es.score);
		assertFalse(es.l_state[EuroSpace.l_jump]);
		assertEquals(10,es.mon_killcd);
		// With mon_killcd at 1, killing the head ends the level. It releases the coins, the score
		// stays 75, and level 2 starts with a kill count of 13.
		es.mon_killcd=1;
		es.l_typeinit(EuroSpace.l_head);
		shoot(es.js_head);
		assertTrue(es.l_state[EuroSpace.l_coins]&&es.coins[2].show);
		frames(2);
		assertEquals(75,es.score);
		assertEquals(EuroSpace.m_level,es.mode);
		assertEquals(2,es.level);
		frames(EuroSpace.levellen+1);
		assertEquals(EuroSpace.m_game,es.mode);
		assertEquals(13,es.mon_killcd);
	}

	@Test public void levelCountsItsOwnMonstersAndGoesOnPastSeven() throws Exception
	{
		host(0,0,0);
		play();
		es.l_typeinit(EuroSpace.l_coins);
		shoot(es.coins[0]);
		// A coin adds 100 points but leaves mon_killcd at 11, so coins do not count toward ending
		// the level.
		frames(es.coins[0].killlen+1);
		assertEquals(100,es.score);
		assertEquals(11,es.mon_killcd);
		es.mon_cd=1;
		Arrays.fill(es.l_start,0);
		Arrays.fill(es.l_wait,1);
		frames(1);
		assertEquals(0,es.mon_cd);
		// Level 7 with no kills left must still lead on to level 8 and back into play.
		es.level=7;
		es.mon_killcd=0;
		frames(EuroSpace.levellen+100);
		assertEquals(8,es.level);
		assertEquals(EuroSpace.m_game,es.mode);
		assertTrue(es.mon_cd<25);
	}

	@Test public void shotsAreLimitedInNumberAndDelay() throws Exception
	{
		host(0,0,0);
		play();
		click();
		// Two clicks in the same frame fire only shot 0; a further shot needs shotdelay+1 frames.
		click();
		assertTrue(es.shot[0].show);
		assertFalse(es.shot[1].show);
		frames(EuroSpace.shotdelay);
		click();
		assertFalse(es.shot[1].show);
		frames(1);
		click();
		assertTrue(es.shot[1].show);
		frames(EuroSpace.shotdelay+1);
		click();
		frames(EuroSpace.shotdelay+1);
		click();
		// The fifth click shows shot 0 again and sets shotwait to shotdelay+1.
		assertTrue(es.shot[3].show);
		frames(EuroSpace.shotdelay+1);
		click();
		assertTrue(es.shot[0].show);
		assertEquals(EuroSpace.shotdelay+1,es.shotwait);
	}

	@Test public void deathCostsALifeAndTheShipBlinksBack() throws Exception
	{
		host(0,0,0);
		play();
		die();
		assertEquals(2,es.lives);
		assertEquals(0,es.ship.kill);
		assertEquals(es.w/2,es.ship.x);
		assertTrue(es.lifelen<EuroSpace.lifeflash);
		// While lifelen is below lifeflash the ship is shown on some frames and hidden on others,
		// and a bomb on it does not kill.
		frames(2);
		assertTrue(es.ship.show);
		frames(1);
		assertFalse(es.ship.show);
		es.bomb[0].setpos(es.ship.x,es.ship.y);
		frames(2);
		assertEquals(0,es.ship.kill);
	}

	@Test public void lostFocusPausesUntilFocusOrClick() throws Exception
	{
		host(0,0,0);
		play();
		send(Event.LOST_FOCUS,0,0);
		// pausedelay frames after losing focus, the game pauses and further pulses leave
		// framecount unchanged.
		frames(EuroSpace.pausedelay);
		int f=es.framecount;
		frames(10);
		assertEquals(f,es.framecount);
		send(Event.GOT_FOCUS,0,0);
		frames(1);
		assertTrue(es.framecount>f);
		send(Event.LOST_FOCUS,0,0);
		frames(EuroSpace.pausedelay);
		// A click ends the pause without firing a shot.
		click();
		assertEquals(0,es.pause);
		assertFalse(es.shot[0].show);
		assertEquals(EuroSpace.m_game,es.mode);
	}

	@Test public void gameOverEntersNameAndShowsPlace() throws Exception
	{
		host(System.currentTimeMillis(),20,100);
		gameover(150);
		assertEquals(EuroSpace.m_entername,es.mode);
		assertTrue(es.textField1.isVisible());
		settle();
		// Neither the prompt text nor an empty name ends name entry.
		enter("Skriv dit navn",es.button1);
		enter("",es.textField1);
		assertEquals(EuroSpace.m_entername,es.mode);
		// The file stores the name encoded, with space as _ and @ as ~, while the list read back
		// shows it decoded.
		enter("Bo B.@x",es.textField1);
		settle();
		assertEquals(EuroSpace.m_showcode,es.mode);
		assertEquals(0,es.scores.lastallpos);
		assertTrue(new String(Files.readAllBytes(scorefile.toPath())).endsWith("*Bo_B.~x*150\n"));
		frames(EuroSpace.codewait+1);
		click();
		assertEquals(EuroSpace.m_scores,es.mode);
		assertEquals("Bo B.@x",es.scores.names_all[0]);
	}

	@Test public void scoreThatDoesNotQualifyIsSavedAsUnknown() throws Exception
	{
		// Twenty-one equal entries fill every place, and the server's stable sort keeps older ones
		// ahead. So another 100 gets no place, skips name entry, is saved as Ukendt, and
		// lastallpos is -1.
		host(System.currentTimeMillis(),21,100);
		gameover(100);
		assertEquals(EuroSpace.m_scores,es.mode);
		assertTrue(new String(Files.readAllBytes(scorefile.toPath())).endsWith("*Ukendt*100\n"));
		assertEquals(-1,es.scores.lastallpos);
	}

	@Test public void unreachableServerShowsNoHighscores() throws Exception
	{
		down=true;
		host(0,0,0);
		gameover(500);
		assertEquals(EuroSpace.m_scores,es.mode);
		assertFalse(es.scores.servercontact);
		assertEquals("...",es.scores.names_all[0]);
	}

	@Test public void contestWeekPlaceQualifiesAndAlternatesLists() throws Exception
	{
		// Entries at time 0 fill only the all-time list, so 50 takes week place 0 and no all-time
		// place. contestmsg is split at * into lines.
		host(0,21,100,"contest=Ugens konkurrence","contestmsg=Vind*en pris","winners=3");
		assertEquals("Ugens konkurrence",es.contesttitle);
		assertEquals("en pris",es.contestmsg[1]);
		assertNull(es.contestmsg[2]);
		assertEquals(3,es.contestwinners);
		gameover(50);
		assertEquals(EuroSpace.m_entername,es.mode);
		settle();
		enter("Kim",es.button1);
		settle();
		assertEquals(EuroSpace.m_showcode,es.mode);
		assertEquals(0,es.scores.lastweekpos);
		assertEquals(-1,es.scores.lastallpos);
		assertEquals("Kim",es.scores.names_week[0]);
		frames(EuroSpace.codewait+1);
		click();
		int pos=es.scorepos;
		frames(EuroSpace.scorewait+1);
		// Each scorewait period flips scorepos between 0 and 1, switching between the two lists.
		assertEquals(1-pos,es.scorepos);
	}

	@Test public void stopEndsTheClockAndStartRunsANewOne() throws Exception
	{
		host(0,0,0);
		int f=es.framecount;
		// host stopped the clock, so framecount stays still until start runs a new one.
		Thread.sleep(5*EuroSpace.period);
		assertEquals(f,es.framecount);
		es.start();
		Thread.sleep(10*EuroSpace.period);
		assertTrue(es.framecount>f+3);
		es.stop();
		Thread.sleep(3*EuroSpace.period);
		f=es.framecount;
		Thread.sleep(5*EuroSpace.period);
		assertEquals(f,es.framecount);
	}
}
