package JNet;

import java.io.DataInputStream;
import java.net.URL;
import java.util.StringTokenizer;

/**
 * An object for returning and receiving highscores on a server.  Requires a
 * specially made server-side highscores script.
 */
public final class JSCORES
{
	/** The number of scores to return and send by default */
	public static final int scorenum=21;
	
	/** The codebase of the class */
	URL codebase;
	/** The path to the script on the server */
	String scriptname;
	
	/** True if conversion with the server has been successful */
	public boolean servercontact=false;
	
	/** These hold the scores from this (last) week */
	public String names_week[]=new String[scorenum];
	public int scores_week[]=new int[scorenum];

	/** These hold the scores from all TIME */
	public String names_all[]=new String[scorenum];
	public int scores_all[]=new int[scorenum];
	
	/** Position in last weeks scores of last score written (assuming write() was
	 *  called first). <br><br>-1 if this script doesn't catch this. */
	public int lastweekpos=-1;
	/** Position in ALL score of last score written (assuming write() was
	 *  called first). <br><br>-1 if this script doesn't catch this. */
	public int lastallpos=-1;
	/** Code returned by the server on the last successful write(), empty otherwise */
	public String code="";
	
	/**
	 * Constructs a JSCORES object
	 *
	 * @param codebase The codebase of the applet calling / descendent of APPLET
	 * @param scriptname Location on the server of the scores script
	 */
	public JSCORES(URL codebase,String scriptname)
	{
		this.codebase=codebase;
		this.scriptname=scriptname;
		}
		
	/**
	 * Retrieve highscores from the server
	 * <br><br>
	 * <b>Do not</b> call read() or write() in the applet constructor.  You
	 * cannot contact the server-side script from there (sorry!)
	 */
	public final void read()
	{
		// read last and this week's list to the arrays
		DataInputStream dataInputStream = null;
		boolean streamopen=false;
		
		// Fill all with defaults
		for(int p=0;p<scorenum;p++)
		{
			// Failure leaves these defaults in place, though a partial read may already have
			// overwritten some of them.
			names_week[p]="...";
			scores_week[p]=0;
			names_all[p]="...";
			scores_all[p]=0;
			}
		
		try
		{
			URL url=new URL(codebase,scriptname+"r");
			dataInputStream = new DataInputStream(url.openStream());
			streamopen=true;
			
			readsub(dataInputStream,names_week,scores_week);
			readsub(dataInputStream,names_all,scores_all);
			
			servercontact=true;
			
			}
		catch (Exception ex)
		{
			System.out.println("Error read: "+ex);
			servercontact=false;
			}
		// make sure stream is closed
		if (streamopen) try { dataInputStream.close(); } catch (Exception ex) { ; }
		}
		
	/**
	 * Reads exactly scorenum lines of the form index*name*score. A missing line makes readLine
	 * return null, which throws and so marks the contact as failed.
	 */
	final void readsub(DataInputStream din,String names[],int scores[])
		throws Exception
	{
		for(int p=0;p<scorenum;p++)
		{
			// read one line
			String line=din.readLine(),br="<br>";
			// strip a trailing <br>
			if (line.indexOf(br)>=0) line=line.substring(0,line.length()-br.length());
			// field tokeniser
			StringTokenizer st=new StringTokenizer(line,"*",false);
			// fill the arrays
			String name="",num="0";
			// A line with fewer than three fields gives an empty name and a score of 0.
			if (st.countTokens()>2) 
			{
				st.nextToken(); // discard index
				String raw=st.nextToken();
				raw=raw.replace('!','.'); // allows names with '.'s
				num=st.nextToken();
				// Names are cut to 25 characters before '_' becomes a space and '~' becomes '@',
				// undoing write's encoding.
				if (raw.length()>25) raw=raw.substring(0,25); // only 25 spaces for names if > then chop off
				// rub out any tildas / underscores in name
				name=scorefix(scorefix(raw,"_",' '),"~",'@');
				}
			names[p]=name;
			// convert string score to int score
			scores[p]=0;
			try
			{ 
				// A score that is not numeric stays 0.
				scores[p]=Integer.parseInt(num);
			} catch (Exception e) { ; }
			}
		}
		
	/**
	 * Send highscores to the server
	 *<br><br>
	 * <b>Do not</b> call read() or write() in the applet constructor.  You
	 * cannot contact the server-side script from there (sorry!)
	 *
	 * @param name Name of player achieving this score
	 * @param score A player's score
	 */
	public final void write(String name,int score)
	{
		// write the name and score to the server and read list into the arrays
		lastweekpos=-1;
		lastallpos=-1;
		code="";
		
		// URL-special characters and spaces become '_' and '@' becomes '~'; "a b@c" is sent as
		// "a_b~c".
		name=scorefix(scorefix(name,"\";/?:&=!*\'(),#+ ",'_'),"@",'~');
		
		DataInputStream dataInputStream = null;
		boolean streamopen=false;
		
		servercontact=false;
		
		try
		{
			URL url=new URL(codebase,scriptname+"w+"+name+"+"+score);
			dataInputStream = new DataInputStream(url.openStream());
			streamopen=true;
			String line=dataInputStream.readLine();
			// The reply starts with the week position, the all-time position and the code, each
			// the first space-separated token on its line, followed by both lists. A failure
			// partway leaves the values already parsed.
			lastweekpos=Integer.parseInt(new StringTokenizer(line," ").nextToken());

			line=dataInputStream.readLine();
			lastallpos=Integer.parseInt(new StringTokenizer(line," ").nextToken());
			
			line=dataInputStream.readLine();
			code=new StringTokenizer(line," ").nextToken();
			
			readsub(dataInputStream,names_week,scores_week);
			readsub(dataInputStream,names_all,scores_all);
			
			servercontact=true;
			}
		catch (Exception ex)
		{ 
			System.out.println("Error: "+ex);
			servercontact=false;
			}

		if (streamopen) try  { dataInputStream.close(); }  catch (Exception ex){ ; }
	}

	final String scorefix(String s,String chars,char c)
	{
		// scorefix filters out all the characters in chars, replacing them with c
		StringBuffer buff=new StringBuffer(s);
		
		for(int p=0;p<buff.length();p++)
			if (chars.indexOf(buff.charAt(p))>=0)
				buff.setCharAt(p,c);
			
		return new String(buff);
	}
}
