/*
 * Stand-in for the applet's host, a browser or appletviewer (none runs on JDK 17). It does the
 * host's part only: a frame holding a new EuroSpace, its stub and context, init() and start(),
 * and stop() and destroy() when the window closes.
 * Run: java -cp target/classes stubs/AppletViewer.java URL WIDTH HEIGHT [name=value ...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@SuppressWarnings("removal")
public class AppletViewer implements AppletStub,AppletContext
{
	URL base;
	Map<String,String> params=new HashMap<>();
	EuroSpace applet=new EuroSpace();
	Frame frame=new Frame("EuroSpace");

	public static void main(String[] args) throws Exception
	{
		open(args);
	}

	static AppletViewer open(String[] args) throws Exception
	{
		AppletViewer v=new AppletViewer();
		v.base=new URL(args[0]);
		for (int p=3;p<args.length;p++)
		{
			int i=args[p].indexOf('=');
			v.params.put(args[p].substring(0,i),args[p].substring(i+1));
		}
		v.applet.setStub(v);
		v.applet.setPreferredSize(new Dimension(Integer.parseInt(args[1]),Integer.parseInt(args[2])));
		v.frame.add(v.applet);
		v.frame.pack();
		v.frame.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				v.applet.stop();
				v.applet.destroy();
				System.exit(0);
			}
		});
		v.frame.show();
		v.applet.init();
		v.applet.start();
		return v;
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return params.get(name); }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width,int height) { }

	public void showStatus(String status) { System.out.println(status); }
	public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
	public AudioClip getAudioClip(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return null; }
	public void showDocument(URL url) { }
	public void showDocument(URL url,String target) { }
	public void setStream(String key,InputStream stream) { }
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}
