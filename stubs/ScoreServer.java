/*
 * Stand-in for the web server that hosts the applet and its highscore script
 * /cgi-bin/eurospacescore.exe, which can't be had. It keeps the scores for real in a file and
 * serves the code base's other files from a folder, on localhost only.
 * Run: java stubs/ScoreServer.java PORT FOLDER SCOREFILE
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

public class ScoreServer
{
	static final int places=21;
	static final String script="/cgi-bin/eurospacescore.exe";

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]),new File(args[1]),new File(args[2]));
		System.out.println("ScoreServer on http://localhost:"+args[0]+"/");
	}

	static HttpServer start(int port,File folder,File scorefile) throws IOException
	{
		HttpServer server=HttpServer.create(new InetSocketAddress("localhost",port),0);
		server.createContext("/",ex->{
			try { answer(ex,folder,scorefile); }
			catch (Exception e) { send(ex,400,e.toString().getBytes(StandardCharsets.UTF_8)); }
		});
		server.start();
		return server;
	}

	static void answer(HttpExchange ex,File folder,File scorefile) throws IOException
	{
		String path=ex.getRequestURI().getRawPath(),query=ex.getRequestURI().getRawQuery();
		if (!path.equals(script))
		{
			File f=new File(folder,path);
			if (f.isFile()) send(ex,200,Files.readAllBytes(f.toPath()));
			else send(ex,404,new byte[0]);
			return;
		}
		String w[]=query.split("\\+"),entry=null;
		if (w[0].equals("w"))
		{
			int score=Integer.parseInt(w[2]);
			// the request line is read as ISO-8859-1; the client sent the name's UTF-8 bytes
			entry=System.currentTimeMillis()+"*"+new String(w[1].getBytes(StandardCharsets.ISO_8859_1),StandardCharsets.UTF_8)+"*"+score;
			Files.write(scorefile.toPath(),(entry+"\n").getBytes(StandardCharsets.UTF_8),StandardOpenOption.CREATE,StandardOpenOption.APPEND);
		}
		else if (!w[0].equals("r")) throw new IOException("unknown request "+query);
		List<String> entries=scorefile.exists()?Files.readAllLines(scorefile.toPath(),StandardCharsets.UTF_8):List.of();
		long monday=LocalDate.now().with(DayOfWeek.MONDAY).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		List<String> week=best(entries,monday),all=best(entries,0);
		StringBuilder out=new StringBuilder();
		if (entry!=null)
			out.append(week.indexOf(entry)).append('\n').append(all.indexOf(entry)).append('\n').append(Integer.toHexString(entry.hashCode())).append('\n');
		lines(out,week);
		lines(out,all);
		// JSCORES reads a byte a character
		send(ex,200,out.toString().getBytes(StandardCharsets.ISO_8859_1));
	}

	/** The best places among the entries (file lines) written since the given time. */
	static List<String> best(List<String> entries,long since)
	{
		List<String> l=new ArrayList<>();
		for (String s:entries)
			if (Long.parseLong(field(s,0))>=since) l.add(s);
		// stable, so an older entry stays ahead of an equal newer one
		l.sort((a,b)->Integer.parseInt(field(b,2))-Integer.parseInt(field(a,2)));
		return l.size()>places?l.subList(0,places):l;
	}

	static String field(String entry,int n)
	{
		return entry.split("\\*")[n];
	}

	static void lines(StringBuilder out,List<String> l)
	{
		for (int p=0;p<places;p++)
		{
			String name=p<l.size()?field(l.get(p),1):"...",score=p<l.size()?field(l.get(p),2):"0";
			out.append(p+1).append('*').append(name.replace('.','!')).append('*').append(score).append("<br>\n");
		}
	}

	static void send(HttpExchange ex,int status,byte b[]) throws IOException
	{
		ex.sendResponseHeaders(status,b.length==0?-1:b.length);
		OutputStream os=ex.getResponseBody();
		os.write(b);
		os.close();
	}
}
