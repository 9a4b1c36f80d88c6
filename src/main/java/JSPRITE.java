/*
 * Holds one game sprite, either a still image or a strip of up to 32 animation frames, drawn
 * centred on integer x,y, which mirror the float position fx,fy. setcourse sets a per-step
 * velocity, then move, bounce or checkbounds advance it within minx..maxx and miny..maxy. Each
 * draw call also advances the animation, so the draw rate sets the animation speed.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;

public final class JSPRITE
{
	static final int maxframes=32;
	
	// defaults
	int x=100,y=100,w,h;
	float fx=x,fy=y,dx,dy;
	int cd=0,div=1,temp=0,kill=0,killlen=15;
	int minx,maxx,miny,maxy;
	final void draw(Graphics g)
	{
		if (show)
		{
			if (framenum>0)
			{
				// animation
				g.drawImage(frames[animpos/div],x-w/2,y-h/2,null);
				
				if (reverse)
				{
					animpos+=framestep;
					// Ping-pong: with 3 frames and div 1, animpos runs 0,1,2, reaches 3, flips
					// framestep to -1 and steps back to 1.
					if ((animpos<0)||(animpos>=(framenum*div)))
					{
						// reverse at ends
						framestep=-framestep;
						animpos+=framestep*2;
					}
					}
				else
				{
					animpos++;
					if (animpos>=(framenum*div)) 	animpos=0;
					}
				}
			else
			g.drawImage(img,x-w/2,y-h/2,null);
		
			}
			
		if (kill>0)
		{
			if (kill<killlen*1.25)
			{
				// kill effect graphics
				int k=Math.max(kill,killlen/3),kw=w/2*(k+w/3)/killlen,kh=h/2*(k+w/3)/killlen;
				
				if ((animpos&1)==0)
				g.setColor(Color.yellow);
				else
				g.setColor(Color.white);
				
				for(int p=0;p<6;p++)
				g.fillOval(x+hrnd(kw)-(int)(kw/3.1),y+hrnd(kh)-(int)(kw/3.1),kw/2,kw/2);
				}
			
			}
		}
		
		
	final int hrnd(int x)		{ return x/2-(int)(Math.random()*(x+1));				}
	final void off()			{ show=false;kill=0;									}
	final void clear(Graphics g){ g.setColor(Color.black);g.fillRect(x-w/2,y-h/2,w,h);	}
	
	final boolean touch(JSPRITE s) // test sprite collisions
	{
		if ((!s.show)||(!show)) return false;
		
		// Centres must be closer than the summed sizes over 2.5, a tighter box than true overlap;
		// two 20-wide sprites collide under 16 pixels apart, not 20.
		double dw=(s.w+w)/2.5,
		       dh=(s.h+h)/2.5;
		    
		return Math.abs(x-s.x)<dw&&Math.abs(y-s.y)<dh;
		}
		
	// float sprite movement
	final float setcourse(float speed,int x1,int y1) // aim at a point
		{
		dx=x1-fx;
		dy=y1-fy;
		// Scales the step so each move covers at most speed; from (0,0) to (6,8) at speed 2, dd=10
		// and t=5, giving steps of 1.2,1.6 and a return of 5 moves. If the target is closer than
		// speed, t is 1 and a single move reaches it.
		float dd=(float)Math.sqrt(dx*dx+dy*dy),t=Math.max(dd/speed,1.0f);
		dx/=t;
		dy/=t;
		return dd/speed;
		}
	final boolean move(boolean attop)
	{
		fx+=dx;
		fy+=dy;
		x=(int)fx;
		y=(int)fy;
		return attop?checkbounds():true;
		}
		
	final boolean bounce() // true bounce off walls 
	{		
		move(false);
		
		boolean b=false;
		if ((fx<minx)||(fx>maxx))
		{
			dx=-dx;
			b=true;
			}
		if ((fy<miny)||(fy>maxy))
		{
			dy=-dy;
			b=true;
			}

		if (b) move(false);
		return b;
		}
		
	final boolean checkbounds() // limit boundry
		{
		boolean b=true;
		if (fx<minx){ fx=minx;b=false; }
		if (fx>maxx){ fx=maxx;b=false; }
		if (fy<miny){ fy=miny;b=false; }
		if (fy>maxy){ fy=maxy;b=false; }
		x=(int)fx;
		y=(int)fy;
		return b;
		}
		
	final void setpos(int x,int y)
		{
		this.x=x;
		this.y=y;
		fx=this.x;
		fy=this.y;
		}
		
	// constructors
	JSPRITE(JSPRITE s)
	{
		w=s.w;
		h=s.h;
		img=s.img;
		framenum=s.framenum;
		reverse=s.reverse;
		show=s.show;
		for(int p=0;p<framenum;p++) frames[p]=s.frames[p];
		}

	JSPRITE(Applet ap,Image img,int xp,int yp,int xs,int ys,int num,Object o)
	{
		/* construct a sprite array, o can be either mediatracker or color */
		marg=4;
		w=xs;
		h=ys;
		framenum=num;
		// num must not exceed maxframes (32). With a MediaTracker, frame p is cropped at xp+w*p
		// and registered under ID 0; otherwise it is painted onto an opaque tile of the given
		// Color.
		for(int p=0;p<framenum;p++)
			if (o instanceof MediaTracker)
			{
			// crop each frame out of the strip
			CropImageFilter ff=new CropImageFilter(xp+w*p,yp,xs,ys);
			FilteredImageSource fis=new FilteredImageSource(img.getSource(),ff);	
			frames[p]=ap.createImage(fis);
			((MediaTracker)o).addImage(frames[p],0);
			}
			else
			{
			// draw each frame onto a background of the given colour
			frames[p]=ap.createImage(xs,ys);
			Graphics mg=frames[p].getGraphics();
			mg.setColor((Color)o);
			mg.fillRect(0,0,xs,ys);
			mg.drawImage(img,-(xp+w*p),-yp,null);
			}
		}
		
	JSPRITE(Image img)
	{
		/* construct a static sprite */
		this.img=img;
		// getWidth(null) returns -1 until the image is loaded, so pass a loaded image.
		w=this.img.getWidth(null);
		h=this.img.getHeight(null);
		}

	Image img,frames[]=new Image[maxframes];
	int framenum=0,animpos=0,framestep=1,marg=0;
	boolean reverse=false,redraw=false,show=true,wasdrawn=false;
	} /*sprite*/
