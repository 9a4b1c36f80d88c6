/*
 * Checks JSCORES against a live ScoreServer on a free localhost port. The score file starts with
 * one all-time entry of 300 at time 0. The tests check both lists, the places reported for a
 * write, name encoding, and the result of a short reply or a stopped server.
 */
import static org.junit.Assert.*;

import JNet.JSCORES;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JSCORESTest
{
	@Rule public TemporaryFolder tmp=new TemporaryFolder();
	HttpServer server;
	File scorefile;
	URL base;
	JSCORES scores;

	@Before public void serve() throws Exception
	{
		scorefile=tmp.newFile("scores.txt");
		Files.write(scorefile.toPath(),"0*old*300\n".getBytes());
		// The temporary folder is also the served folder, so files written there can be fetched as
		// replies.
		server=ScoreServer.start(0,tmp.getRoot(),scorefile);
		base=new URL("http://localhost:"+server.getAddress().getPort()+"/");
		scores=new JSCORES(base,"/cgi-bin/eurospacescore.exe?");
	}

	@After public void close() { server.stop(0); }

	@Test public void readAndWriteFillWeekAndAllTimeLists()
	{
		scores.read();
		assertTrue(scores.servercontact);
		assertEquals("...",scores.names_week[0]);
		assertEquals(300,scores.scores_all[0]);
		// 200 is first this week but second all time, behind 300; code is the server's hex hash of
		// the new line.
		scores.write("Ny",200);
		assertEquals(0,scores.lastweekpos);
		assertEquals(1,scores.lastallpos);
		assertFalse(scores.code.isEmpty());
		assertEquals("Ny",scores.names_week[0]);
		assertEquals("old",scores.names_all[0]);
		assertEquals(200,scores.scores_all[1]);
		assertEquals(0,scores.scores_all[2]);
	}

	@Test public void namesAreEncodedOnWriteAndDecodedOnRead() throws Exception
	{
		scores.write("a b@c.d!e",10);
		assertTrue(new String(Files.readAllBytes(scorefile.toPath())).endsWith("*a_b~c.d_e*10\n"));
		// The 27-character name reads back cut to 25 characters. The ! was written as _ and so
		// reads back as a space.
		scores.write("abcdefghijklmnopqrstuvwxyz0",5);
		scores.read();
		assertEquals("a b@c.d e",scores.names_all[1]);
		assertEquals("abcdefghijklmnopqrstuvwxy",scores.names_all[2]);
	}

	@Test public void shortOrMissingReplyMeansNoContact() throws Exception
	{
		// Two lines are far fewer than the 21 places each list needs, so this reply means no
		// contact.
		Files.write(new File(tmp.getRoot(),"short.txt").toPath(),"1*a*5<br>\n2*b*4<br>\n".getBytes());
		JSCORES s=new JSCORES(base,"/short.txt?");
		s.read();
		assertFalse(s.servercontact);
		server.stop(0);
		scores.write("x",1);
		assertFalse(scores.servercontact);
		assertEquals(-1,scores.lastallpos);
	}
}
