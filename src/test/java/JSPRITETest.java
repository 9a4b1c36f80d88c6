/*
 * Unit tests for JSPRITE built on blank images. They cover overlap in touch, course stepping with
 * setcourse and move, the bounds flag of move, back-and-forth animation in draw, and the copy
 * constructor.
 */
import static org.junit.Assert.*;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import org.junit.Test;

public class JSPRITETest
{
	JSPRITE sprite(int w,int h) { return new JSPRITE(new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB)); }

	@Test public void touchNeedsOverlapAndBothShown()
	{
		JSPRITE a=sprite(20,20),b=sprite(20,20);
		a.setpos(100,100);
		// Both sprites are 20 pixels wide: an x offset of 15 still touches, 16 does not, and the
		// hidden one here does not touch.
		b.setpos(115,100);
		assertTrue(a.touch(b));
		b.setpos(116,100);
		assertFalse(a.touch(b));
		b.setpos(100,115);
		b.show=false;
		assertFalse(a.touch(b));
	}

	@Test public void setcourseStepsToTheTargetWithoutOvershooting()
	{
		JSPRITE a=sprite(10,10);
		a.setpos(0,0);
		// From 0,0 to 30,40 is 50 away, which at speed 5 is 10 steps of 3,4. The next target is
		// under one step away and is reached exactly.
		assertEquals(10,a.setcourse(5,30,40),0.001);
		a.move(false);
		assertEquals(3,a.x);
		assertEquals(4,a.y);
		a.setcourse(5,5,6);
		a.move(false);
		assertEquals(5,a.x);
		assertEquals(6,a.y);
	}

	@Test public void moveClampsOnlyAtTop()
	{
		JSPRITE a=sprite(10,10);
		a.minx=0;a.maxx=50;a.miny=0;a.maxy=50;
		a.setpos(48,10);
		a.dx=5;
		assertTrue(a.move(false));
		assertEquals(53,a.x);
		// move(false) lets x pass maxx and returns true; move(true) pulls x back to 50 and returns
		// false.
		assertFalse(a.move(true));
		assertEquals(50,a.x);
		a.dx=-5;
		assertTrue(a.move(true));
		assertEquals(45,a.x);
	}

	@Test public void reverseAnimationTurnsAtBothEnds()
	{
		JSPRITE a=sprite(10,10);
		for (int p=0;p<4;p++) a.frames[p]=a.img;
		a.framenum=4;
		a.div=3;
		a.reverse=true;
		Graphics g=new BufferedImage(50,50,BufferedImage.TYPE_INT_RGB).getGraphics();
		// Four frames held for 3 draws each: animpos is 10 after 12 draws and 1 after 11 more,
		// then 0 once reverse is off.
		for (int p=0;p<12;p++) a.draw(g);
		assertEquals(10,a.animpos);
		for (int p=0;p<11;p++) a.draw(g);
		assertEquals(1,a.animpos);
		a.reverse=false;
		for (int p=0;p<11;p++) a.draw(g);
		assertEquals(0,a.animpos);
	}

	@Test public void copySharesFramesButNotState()
	{
		JSPRITE a=sprite(10,20);
		a.frames[0]=a.img;
		a.framenum=1;
		a.setpos(5,5);
		a.show=false;
		// The copy has its own frames array with the same images and keeps show, but its x is 100,
		// not a's 5.
		JSPRITE b=new JSPRITE(a);
		assertEquals(20,b.h);
		assertSame(a.frames[0],b.frames[0]);
		assertNotSame(a.frames,b.frames);
		assertFalse(b.show);
		assertEquals(100,b.x);
	}
}
