/*
 * Double-buffers a list of up to 128 sprites: each update fills the whole off-screen image with
 * the background, draws every sprite in insertion order, then copies the image to the screen.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public final class JSPRITELIST
{
	static final int maxsprites=128;
	
	Applet ap;
	Image buffer;
	Graphics bufferg,bufferg2;
	int w,h,scoreheight=0;
	boolean drawitall=false;
		
	final boolean addsprite(JSPRITE s)
	{
		// Adding past maxsprites (128) throws ArrayIndexOutOfBoundsException.
		sprites[spritenum++]=s;
		s.redraw=true;
		s.wasdrawn=false;
		return true;
		}
		
	final void update(Graphics g)
	{
		drawall(g);
		}
		
	final synchronized void makeall()
	{
		// clear the buffer and draw every sprite into the area above the score
		bufferg.setColor(background);
		bufferg.fillRect(0,0,w,h);
		
		for(int p=0;p<spritenum;p++)
		{
			sprites[p].draw(bufferg2);
			sprites[p].redraw=false;
			sprites[p].wasdrawn=true;
			}
		}
		
	final void drawall(Graphics g)
	{
		makeall();
		g.drawImage(buffer,0,0,null);
		}		
		
	final void reset()
		{ spritenum=0; }
	
	// constructors etc
	JSPRITELIST(Applet ap,int w,int h,int sh,Color background)
	{
		this.ap=ap;this.w=w;this.h=h;
		this.scoreheight=sh;
		this.background=background;
		
		buffer=this.ap.createImage(this.w,this.h);
		bufferg=buffer.getGraphics();
		// Sprites draw through this clipped copy, so nothing lands in the bottom scoreheight
		// pixels, though makeall still fills them with background.
		bufferg2=bufferg.create(0,0,this.w,this.h-this.scoreheight);
		}
		
	JSPRITE sprites[]=new JSPRITE[maxsprites];
	Rectangle drawrects[]=new Rectangle[maxsprites];
	int spritenum=0;
	Color background;
	}
