/*
 * Runs a shooting game as an applet. A Pulser created with period calls pulse() each tick, which
 * advances the current mode (wait, scores, level title, game) and redraws through drawall(). Every
 * mode change goes through g_setmode, which hides the sprites and runs the exit and entry steps.
 * In play, g_dogame moves shots, resolves hits, steers the ship and monsters, and raises the level
 * once mon_killcd reaches zero. Monsters are indexed by the l_ constants into the parallel l_
 * arrays. At game over the JSCORES lists decide between a name-entry form and the score screen,
 * and the score is then written.
 */
import JNet.JSCORES;

import JUtil.mm.Pulser;
import JUtil.mm.pulseListener;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.util.StringTokenizer;

public final class EuroSpace extends Applet implements pulseListener {		

	/**
	 * Lives given at the start of each game by g_startgame.
	 */
	static final short livenum=3;
	/**
	 * Frames the level title stays up in m_level before pulse switches to m_game.
	 */
	static final int levellen=40;
	/**
	 * Pixel height of the status strip at the bottom, which is kept out of the ship's range and
	 * drawn by drawscore.
	 */
	static final int scoreheight=30;
	
	static final int scorewait=250;		//Wait so long before switching between wait and score
	static final int codewait=250;		//Wait so long before a click leaves showcode
	
	private static final	String		s_gfx			= "all10.gif";
	private static final	String		clicktext		= "Klik for at spille";
	private static final	String		notice			= "Euro-Space.";
	private static final	String		entername		= "Skriv dit navn";	//Name must not contain this
	private static final	String		s_youarenum		= "Du er nummer ";
	private static final	String		s_nocontact		= "(ingen highscores)";	//Shown when the score server can't be reached
	private static final	String		s_writedowncode	= null;
	private static final	String		s_getgraphics	= "Henter grafik.";
	private static final	String		s_preparinggfx	= "Forbereder grafik.";
	private static final	String		s_gettingscores	= "Henter highscores.";
	private static final	String		s_score			= "Points: ";
	private static final	String		s_yougot		= "Du fik ";
	private static final	String		s_yougot2		= " points."; // <--- Remember the blanks
	private static final	String		s_inthecomp		= " i konkurrencen."; // <--- Remember the blanks
	private static final	String		s_ever			= " nogensinde."; // <--- Remember the blanks
	private static final	String		s_thebestever	= "De bedste nogensinde.";
	private static final	String		s_level			= "Level: ";
	private static final	String		s_lives			= "  Liv: ";
	private static final	String		s_dscore		= "  Points: ";
												
	//###Levelnames
	static final int levelnum=11;
	/**
	 * Read as levelnames[(level-1)%levelnum], so names repeat after levelnum levels; level 12
	 * shows index 0 again.
	 */
	static final String levelnames[]={	"København",
										"Rom",
										"Maastricht",
										"Edinburgh",
										"Amsterdam",	//5
										"???",
										"???",
										"???",
										"???",
										"???",			//10
										"???",
										"???",
  	};
	
	
	/**
	 * After focus loss pause counts up from 1 each pulse; when it reaches this value one frame is
	 * drawn with "Pause" and play stops advancing.
	 */
	static final int pausedelay=60;
	
	//###Gamemodes..........................................
	
	static final byte m_wait=0;
	static final byte m_scores=1;
	static final byte m_level=2;
	static final byte m_game=3;
	static final byte m_entername=4;
	static final byte m_showcode=5;
	
	/**
	 * Only held until init calls g_setmode; drawall draws nothing while it is set.
	 */
	static final byte m_init=-1;

	//---Internel gamemode values and monsters
	static final byte l_head=0;
	static final byte l_bouncer=1;
	static final byte l_jump=2;
	static final byte l_bouncer2=3;
	static final byte l_sine=4;
	static final byte l_coins=5;
	static final byte l_coin1=6;
	static final byte l_coin2=7;

	/**
	 * Indices 0 to 4 are started by g_movemonster on the level schedule; the three coin indices
	 * start only when the head is shot, through l_typeinit.
	 */
	static final int l_autonum=5;		//Monsters that start themselves
	static final int l_num=8;
	
	static final int killlen=30;

	/**
	 * Passed to the Pulser and also used as the spacing between the monsters' respawn waits in
	 * l_levelinit.
	 */
	static final int period=40;

	static final int lifeflash=49;	//Length of the "new life" flashing part of game start
	static final int shipdielen=45;	//How long the spiraling death of ship should last

	static final int shotnum=4;	//How many shots, the player can have on
	static final int shotdelay=12;	//How many frames, pause in between shots
	static final int bombnum=12;
	static final int coinnum=3;
	
	//---Fields

	Pulser pulser=null;

	/**
	 * High score client: read once in gfx_init, written in g_savescore, and its lists, positions
	 * and servercontact flag are read by g_gameover and drawall.
	 */
	JNet.JSCORES scores;

	/**
	 * Stays -1 until the first game, so the wait screen only shows a score once one exists.
	 */
	int score=-1;
	int level,lives;

	int lastscore=0;
	int lastpos=-1;

	/**
	 * Flips between 0 and 1 each time the score screen is left; 0 in a contest shows the weekly
	 * list, 1 the all-time list.
	 */
	int scorepos=0;

	/**
	 * 0 means running; any positive value means paused and counts frames since focus was lost.
	 */
	int pause=0;

	//###Contest description
	boolean contest=false;		//true if a contest is running
	String contesttitle="";
	/**
	 * Filled from the contestmsg parameter, with a null entry after the last message that ends the
	 * loop in drawall.
	 */
	String contestmsg[]=new String[16];
	int contestwinners=20;

	byte mode=m_init;

	/**
	 * Indexed by the l_ constants: state is whether the monster is active, start is its first
	 * spawn frame, wait its respawn interval, count its frames since l_typeinit.
	 */
	boolean l_state[]=new boolean[l_num];
	int l_start[]=new int[l_num];
	int l_wait[]=new int[l_num];
	int l_count[]=new int[l_num];

	byte l_type=l_jump;

	int monstercd=0;

	/**
	 * Reset by most mode changes; it times the mode switches and the monster schedule.
	 */
	int framecount=0;
	/**
	 * Frames since the current life began; below lifeflash the ship blinks and cannot be hit.
	 */
	int lifelen=0;

	int w,h;

	int mouse_x=0,mouse_y=0;
	
	//###Sprites
	JSPRITE ship;
	JSPRITE shot[]    =new JSPRITE[shotnum];		//Player shots
	int shotwait=0;
	int mon_cd=0;			//How many monsters are still coming
	/**
	 * Monsters of this level still to be destroyed; it starts equal to mon_cd, and the level ends
	 * when it reaches zero.
	 */
	int mon_killcd=0;
	int mon_wait=20;

	JSPRITE bomb[]=new JSPRITE[bombnum];
	JSPRITE coins[]=new JSPRITE[coinnum];

	JSPRITE js_jump,js_sine,js_head,js_bouncer,js_bouncer2,logo,pspace;
	JSPRITELIST jsl;

	//###Gfx
	Image thegfx;
	/**
	 * maing covers the whole applet, maing2 the play area above the strip, maingt only the status
	 * strip.
	 */
	Graphics maing,maing2,maingt;

	//###Pre-level Grafix
	Color bg = new Color(8,72,168);

	/**
	 * Upward speed of player shots and the base falling speed of bombs.
	 */
	int _shot_dy=4;

	/**
	 * Frames left in the jumping monster's drop phase; 0 means it is tracking the ship sideways.
	 */
	int jumpcd=0;



	public final String getAppletInfo() {
    return "Copyright 1998 Anders Holm - anders@mail.example.";
  }

	/**
	 * Order matters: jjInit builds the hidden name form, w and h must be known before gfx_init
	 * cuts sprites and sets bounds, and g_setmode(m_wait) runs last because it leaves m_init,
	 * which lets drawall start drawing.
	 */
	public final void init(){
		jjInit();
		
		scores=new JSCORES(this.getCodeBase(),"/cgi-bin/eurospacescore.exe?");		

		System.out.println("Euro-Space © 1998 Studio.\nhttp://www.studio.example\nProgram af Anders Holm (anders@studio.example).\nGrafik af Peter Lund (peter@mail.example).\n");
		
		w=size().width;
		h=size().height;

		contesttitle=getParameter("contest");
		
		//Is there a valid contest-description?
		if(contesttitle!=null){
			contest=true;
			String thedesc=getParameter("contestmsg");
			StringTokenizer parse=new StringTokenizer(thedesc,"\n*");

			int i=0;
			while(parse.hasMoreTokens()){
				contestmsg[i++]=parse.nextToken();
			}

			contestmsg[i]=null;
			contestwinners=Integer.parseInt(getParameter("winners"));
		}
			
		gfx_init();

		g_setmode(m_wait);
	}


	/**
	 * Loads the single sprite sheet, waits for it through the MediaTracker, cuts each sprite out
	 * at fixed sheet offsets and registers it with jsl. The high scores are fetched before the
	 * final wait.
	 */
	final void gfx_init(){

		showStatus(s_getgraphics);
		jsl=new JSPRITELIST(this,w,h,scoreheight,bg);
		
		maing=getGraphics();
		maing2=maing.create(0,0,w,h-scoreheight);
		maingt=maing.create(0,h-scoreheight,w,scoreheight);

		repaint();
		
		thegfx=getImage(getCodeBase(),s_gfx);
		
		MediaTracker mediatracker=new MediaTracker(this);
		mediatracker.addImage(thegfx,0);

		try{
      mediatracker.waitForID(0);
    }catch(Exception e){
    }

		showStatus(s_preparinggfx);
		
		ship=new JSPRITE(this,thegfx,0,305,50,50,20,bg);
		// Bounds keep the ship's centre inside the play area and above the status strip.
		ship.minx=ship.w/2;
		ship.maxx=w-ship.w/2;
		ship.miny=ship.h/2;
		ship.maxy=h-ship.h/2-scoreheight;
		ship.killlen=shipdielen;

		logo=new JSPRITE(this,thegfx,0,158,50,50,20,bg);
		jsl.addsprite(logo);
		logo.div=2;
		logo.off();

		jsl.addsprite(ship);
		
		shot[0]=new JSPRITE(this,thegfx,0,76,25,25,20,mediatracker);
		for(int i=0; i<shotnum; i++){
			// Slot 0 is cut from the sheet and the rest are built from it.
			if(i!=0) shot[i]=new JSPRITE(shot[0]);

			shot[i].show=false;
			// The bounds lie a few pixels past the screen edges; g_moveshots hides a shot once
			// move(true) reports it left them.
			shot[i].minx=-4;
			shot[i].maxx=w+4;
			shot[i].miny=-4;
			shot[i].maxy=h+4;

			jsl.addsprite(shot[i]);
		}

		js_bouncer=new JSPRITE(this,thegfx,0,264,50,40,20,mediatracker);
		jsl.addsprite(js_bouncer);
		js_bouncer.off();
		js_bouncer2=new JSPRITE(js_bouncer);
		jsl.addsprite(js_bouncer2);

		bomb[0]=new JSPRITE(this,thegfx,0,103,25,25,20,mediatracker);
		for(int i=0; i<bombnum; i++){
			if(i!=0) bomb[i]=new JSPRITE(bomb[0]);
			
			bomb[i].show=false;
			bomb[i].killlen=10;
			bomb[i].minx=-5;
			bomb[i].maxx=w+5;
			bomb[i].miny=-5;
			bomb[i].maxy=h+5;
			jsl.addsprite(bomb[i]);
		}
		
		for(int i=0; i<coinnum; i++){		
			coins[i]=new JSPRITE(this,thegfx,0,i*25,25,25,20,mediatracker);
			coins[i].show=false;
			coins[i].minx=10;
			coins[i].maxx=w-10;
			coins[i].miny=10;
			coins[i].maxy=h-scoreheight+10;
			jsl.addsprite(coins[i]);
		}

		js_head=new JSPRITE(this,thegfx,0,208,50,50,20,mediatracker);		
		js_head.off();
		jsl.addsprite(js_head);
		js_head.killlen=8;

		js_sine=new JSPRITE (this,thegfx,0,133,50,20,10,mediatracker);

		js_sine.reverse=true;
		jsl.addsprite(js_sine);

		pspace=new JSPRITE(this,thegfx,610,0,388,135,1,bg);
		jsl.addsprite(pspace);
		pspace.off();

		showStatus(s_gettingscores);
		scores.read();

		try{
      mediatracker.waitForID(0);
    }catch(Exception e){
    }
	}

	/**
	 * Returns true only on the frame a shot starts j's death, moving kill from 0 to 1. Sprites
	 * already dying are skipped, and every shown shot that touches j is removed. With shots false,
	 * only the collision with the ship is tested.
	 */
	final boolean g_checkhit(JSPRITE j, boolean shots){
		boolean killed=false;

		if(j.kill>0) return false;
		
		if(shots){
			if(j.show){
				for(int a=0; a<shotnum; a++){
					if(shot[a].show)
						if(shot[a].touch(j)){
							if(j.kill==0){
								killed=true;
								j.kill=1;
							}
							shot[a].off();
						}
				}
			}
		}

		// The ship is hit only after the blinking phase, and only if it is not already dying.
		if(lifelen>lifeflash){
			if(ship.kill==0)
				if(j.show)
					if(ship.touch(j)) ship.kill=1;
		}

		return killed;
	}

	final void g_moveshots(){
		for(int b=0; b<shotnum; b++){
			if(shot[b].show)
				if(!shot[b].move(true))	shot[b].show=false;
		}

		for(int b=0; b<bombnum; b++)
			if(bomb[b].show)
				if(!bomb[b].move(true))
					bomb[b].off();
	}

	/**
	 * Awards the points, hides the sprite and frees its slot so g_movemonster or l_typeinit can
	 * start it again.
	 */
	final void g_endhit(int points,JSPRITE j,byte l_type){
		score+=points;
		j.off();
		l_state[l_type]=false;
		
		// Coins come from the head, not from mon_cd, so their kills are not counted.
		if(l_type<l_autonum) mon_killcd--;
	}

	/**
	 * Per frame: finish the death animations, then move the ship and stop if a life ended this
	 * frame. After that, shots that meet bombs are cancelled and hits are tested. A head kill
	 * releases the coins. Monsters then move, death counters advance, and the level ends when
	 * every monster is gone.
	 */
	final void g_dogame(){
		//###Move shots and check death
		g_moveshots();

		// A death finishes once kill passes killlen. The head uses a third of its killlen of 8,
		// which is 2, so it is removed when kill reaches 3 and scores nothing.
		if(logo.kill>logo.killlen) g_endhit(75,logo,l_jump);
		if(js_bouncer.kill>js_bouncer.killlen) g_endhit(50,js_bouncer,l_bouncer);
		if(js_bouncer2.kill>js_bouncer2.killlen) g_endhit(50,js_bouncer2,l_bouncer2);
		if(js_sine.kill>js_sine.killlen) g_endhit(50,js_sine,l_sine);
		if(js_head.kill>js_head.killlen/3) g_endhit(0,js_head,l_head);
		for(int i=0; i<coinnum; i++)
			if(coins[i].kill>coins[i].killlen) g_endhit(100,coins[i],(byte)(l_coins+i));
		
		//###Move ship, stop here if a life was lost
		if(g_doship()) return;

		//###Check death
		for(int a=0; a<bombnum; a++){
			for(int b=0; b<shotnum; b++){
				if(shot[b].show)
					if(shot[b].touch(bomb[a]))	shot[b].off();
			}
		}
		
		g_checkhit(logo,true);
		g_checkhit(js_bouncer,true);
		g_checkhit(js_bouncer2,true);
		// A head killed by a shot this frame releases all three coins from where it was.
		if(g_checkhit(js_head,true)){
			for(int i=0; i<coinnum; i++) l_typeinit((byte)(l_coins+i));
		}
		
		g_checkhit(js_sine,true);
		for(int i=0; i<coinnum; i++) g_checkhit(coins[i],true);
		for(int i=0; i<bombnum; i++) g_checkhit(bomb[i],false);
		
		g_movemonster();

		g_dodeath();

		if(mon_killcd==0){
			level++;
			g_setmode(m_level);
		}
	}

	/**
	 * Scans the 20 places from the top and takes the first one whose score this game beats, on the
	 * weekly list in a contest or on the all-time list. That place is kept in lastpos and the name
	 * form opens.
	 */
	final void g_gameover(){
		//If score is high enough, enter it on list, else save it and show scores

		lastpos=-1;

		if(scores.servercontact){
			//Can we enter into the records?
			for(int place=0; place<20; place++){
				if( (contest && score>scores.scores_week[place]) || score>scores.scores_all[place]){
					lastpos=place;
					g_setmode(m_entername);
					return;
				}
			}
		}

		//Could not contact server or not a highscore -> save under a default name and show scores
		textField1.setText("Ukendt");
		// The placeholder name set just above is what g_savescore sends.
		g_savescore();
		g_setmode(m_scores);
	}

	/**
	 * Reads the name before the field is cleared. A place on the weekly list (in a contest) or the
	 * all-time list shows the rank screen, otherwise the score list.
	 */
	final void g_savescore(){
		String s=textField1.getText();

		//Take away name entry
		label1.hide();
		label1.disable();
		textField1.hide();
		textField1.setText("");
		textField1.disable();
		button1.hide();
		button1.disable();
		
		this.repaint();


		scores.write(s,score);

		if(	( contest && scores.lastweekpos>=0) ||
				scores.lastallpos>=0){
			g_setmode(m_showcode);
		}else{
			g_setmode(m_scores);
		}
	}

	/**
	 * Returns true when a life ended this frame, game over included. The ship speed is
	 * 5+min(level-1,10)/1.8: level 1 gives 5, level 11 and up gives about 10.56.
	 */
	final boolean g_doship(){
		boolean dotouch=false;
		if(ship.kill==0){
			ship.setcourse((float)(5+Math.min(level-1,10)/1.8),mouse_x,mouse_y);
			ship.move(true);
		}

			if(lifelen>=lifeflash){
				//Run shipdielen frames to destruction

				if(ship.kill>0){
					// With killlen 45 the debris starts after kill 33. The shots fly out at angles
					// pi-pi/3*y (180, 120, 60 and 0 degrees for y 0 to 3) and move l*w/11 pixels
					// out horizontally, where l = kill-33.
					if(ship.kill>(int)(ship.killlen*.75) ){
						int l=ship.kill-(int)(ship.killlen*.75);

						for(int y=0; y<shotnum; y++){
							shot[y].show=true;							
							shot[y].setpos(
								(int)(ship.x+Math.cos(Math.PI-Math.PI/3*y)*(l*w/(ship.killlen/4))),
								(int)(ship.y-Math.sin(Math.PI-Math.PI/3*y)*(l*h/(ship.killlen/4)))
							);
						}
					}

					// Ship hidden from kill 41 (0.9*45 truncated to 40).
					if(ship.kill>(int)(ship.killlen*.9) ){
						ship.show=false;
					}
			
					// Respawns once kill exceeds 67.5, that is at 68; lifelen 0 starts the
					// blinking, and a life is used up.
					if(ship.kill>ship.killlen*1.5){
						ship.show=true;
						ship.kill=0;
			
						//Reappear ship in color and ctrl over ship
						ship.setpos(w/2,ship.maxy);
						lifelen=0;
	
						if(--lives>0){
							dotouch=true;
						}else{
							g_gameover();
							dotouch=true;
						}
					}
				}
			}else{
				// While blinking the ship shows only on even frames, and any kill is cleared.
				ship.show=(lifelen&1)==0;
				ship.kill=0;
			}
			
		return dotouch;
	}

	//Advance the death animation of every dying sprite
	final void g_dodeath(){
		// Each dying sprite registered in jsl advances one step; g_dogame ends them once they pass
		// their limit.
		for(int q=0; q<jsl.spritenum; q++){
			if(jsl.sprites[q].kill>0)
				jsl.sprites[q].kill++;
		}
	}

	/**
	 * Starts monsters by schedule and then moves each active one. With no auto monster active,
	 * framecount gains 8 extra per frame to hurry the next spawn.
	 */
	final void g_movemonster(){
		int active=0;
		//###Monster movement

		for(int f=0; f<l_autonum; f++){
			if(l_state[f]) active++;
		}

		if(active==0)
			framecount+=8;

		// No more than 2+level auto monsters run at once, and none start once mon_cd is spent.
		if(active<2+level && mon_cd>0)
			for(int f=0; f<l_autonum; f++){
				//If state and waiting=above waitdelay for monster
				if(	!l_state[f] && mon_cd>0 && (framecount-l_start[f])>=0 && (framecount-l_start[f])%l_wait[f]==0){
					//New monster started when last starting wait is gone
					l_typeinit((byte)f);
					mon_cd--;
				}
			}
		
		if(l_state[l_jump]) l_dojump();
		if(l_state[l_head]) l_dohead();
		if(l_state[l_sine]) l_dosine();
		if(l_state[l_bouncer]) l_dobouncer();
		if(l_state[l_bouncer2]) l_dobouncer2();
		if(l_state[l_coins]) l_docoin(0);
		if(l_state[l_coin1]) l_docoin(1);
		if(l_state[l_coin2]) l_docoin(2);
	}


	/**
	 * Reuses the first hidden bomb and returns its index, or -1 when all bombnum are in flight.
	 * The falling speed is _shot_dy+min(level/2-1,4): 3 at level 1, 8 from level 10.
	 */
	final int g_shootbomb(int _x, int _y){
		for(int b=0; b<bombnum; b++){
			if(!bomb[b].show){
				bomb[b].show=true;
				bomb[b].setpos(_x,_y);
				bomb[b].dx=0;

				bomb[b].dy=_shot_dy+Math.min(level/2-1,4);

				return b;
			}
		}

		return -1;
	}

	//Reset all monster variables
	final void l_levelinit(){
		for (int f=0; f<l_num; f++){
			l_state[f]=false;
			// At level 1 monster f starts at f*190 and waits 71+40*f frames between spawns; each
			// level cuts both by 10 per step.
			l_start[f]=f*(200-level*10);
			l_wait[f]=81+f*period-level*10;
		}
		
		// The head (index 0) respawns twice as often. At level 1 its wait is 71/2=35. At level 8
		// it would be 1/2=0, so it is 1 there.
		l_wait[0]/=2;
		if(l_wait[0]==0) l_wait[0]=1;

		// Level 1 has 11 monsters and each level adds two.
		mon_cd=9+level*2;
		mon_killcd=mon_cd;
	}

	/**
	 * js_head.cd above 0 counts down the frames of the current course. When it runs out, cd
	 * becomes a negative pause (-71 at level 1) and an aimed bomb is fired. A negative cd counts
	 * up to 0, and then setcourse toward the ship gives the next course length.
	 */
	final void l_dohead(){

		/*
		**	Dot comes down your side of the screen and strike you
		*/

		if(js_head.cd>0){
			js_head.move(false);

			//Shoot tonnen
			if(level>2 && js_head.kill==0 && Math.random()<0.001+(Math.min(level,10)/240.) ){
				int b=g_shootbomb(js_head.x,js_head.y);
				if(	b>=0 ) bomb[b].setcourse(4,ship.x,ship.y);
			}

			if(--js_head.cd<1){
				js_head.cd=-80+Math.min(level,8)*9;
				int b=g_shootbomb(js_head.x,js_head.y);
				if(	b>=0 ) bomb[b].setcourse(Math.min(4,2+level/2),ship.x,ship.y);
			}
		}else{
			if(++js_head.cd>=0){
				js_head.cd=(int)js_head.setcourse(Math.min(2+level/2,8),ship.x,ship.y);
			}
		}
	}

	/**
	 * x sweeps back and forth: t times speed, taken modulo 2*(w-50), is folded back when past w-50
	 * and shifted by 25, so the centre stays between 25 and w-25. y is a sine around h/2.
	 */
	final void l_dosine(){
		/*
		**	Dotto float across the screen and then sine down
		*/

		int t=l_count[l_sine];
		
		// Speed is 1+min(1+level/2,4) pixels per frame: 2 at level 1, 5 from level 6.
		js_sine.x=(t*(1+Math.min(1+level/2,4)))%(w*2-50*2);
		if(js_sine.x>w-50) js_sine.x=w*2-50*2-js_sine.x;
		js_sine.x+=50/2;

		// Amplitude is h*0.35 scaled by min(1,0.2+0.2*level), so 40% at level 1 and full from
		// level 4.
		js_sine.y=(int)(h/2+Math.sin( t*Math.min(1+level/2.,3.)*(Math.PI/80))*(h*.35) *Math.min(1,.2+level*.2) );
	}

	/**
	 * Two phases. Tracking moves the sprite 5 pixels a frame toward the ship's x, snaps when
	 * within 10, drops a bomb and starts jumpcd (55 at level 1). During jumpcd it follows the
	 * ship's y by min(level/2-1,2) pixels, only from level 4, and from level 2 drops another bomb
	 * when jumpcd ends.
	 */
	final void l_dojump(){
		if(jumpcd>0){
			jumpcd--;

			if(jumpcd==0 && level>1) g_shootbomb(logo.x,logo.y+logo.h/2);

			int t=Math.min(level/2-1,2);

			if(t>0){
				if(ship.y<logo.y)
					logo.y-=t;
				else
					if(ship.y>logo.y)
						logo.y+=t;
			}
		}else{
			if(	logo.kill==0 && logo.show){
				if(ship.x<logo.x)
					logo.x-=5;
				else
					if(ship.x>logo.x)
						logo.x+=5;

				if(Math.abs(ship.x-logo.x)<10){
					logo.x=ship.x;

					g_shootbomb(logo.x,logo.y+logo.h/2);

					jumpcd=60-Math.min(level,6)*5;
				}
			}
		}
	}

	//Bounces along the bottom, starting at the right
	final void l_dobouncer(){
		int t=l_count[l_bouncer];

		js_bouncer.x=(t*(1+Math.min(1+level/2,4)))%(w*2-50*2);
		if(js_bouncer.x>w-50) js_bouncer.x=w*2-50*2-js_bouncer.x;
		// Mirrors the sweep so it begins at the right edge.
		js_bouncer.x=w-50-js_bouncer.x+50/2;

		// y stays between 0.57h and 0.87h.
		js_bouncer.y=(int)(h*.87- Math.abs(Math.sin( t*Math.min(1+level/7.,4.)*(Math.PI/60))) *(h*.30) );
	}

	//Bounces along the top, starting at the left
	final void l_dobouncer2(){
		int t=l_count[l_bouncer2];

		js_bouncer2.x=(t*(1+Math.min(1+level/2,4)))%(w*2-50*2);
		if(js_bouncer2.x>w-50) js_bouncer2.x=w*2-50*2-js_bouncer2.x;
		js_bouncer2.x+=50/2;
		
		// y stays between half the sprite height and that plus 0.3h.
		js_bouncer2.y=(int)(js_bouncer2.h/2+ Math.abs(Math.sin( t*Math.min(1+level/6.,4.)*(Math.PI/65))) *(h*.30) );
	}

	final void l_docoin(int c){
			// Coins fly in a straight line; leaving their bounds frees their slot.
			if(!coins[c].move(true)) {coins[c].off();l_state[l_coins+c]=false;}
	}

//##############################################################################################
	//Run all moving objects
	public final synchronized void pulse(int framect, long curr){
		if(pause>0) pause++;
		if(pause==pausedelay) drawall();
		if(pause>=pausedelay) return;

		shotwait++;
		framecount++;
		lifelen++;

		switch(mode){
			case m_wait:
				//Go to scores if waited long enough
				if(framecount>scorewait) g_setmode(m_scores);
				break;
			case m_scores:
				//Return to wait after set time
				if(framecount>scorewait) g_setmode(m_wait);
				break;
			case m_game:
				g_dogame();
				break;
			case m_level:
				//Start the game after the level title
				if(framecount>levellen) g_setmode(m_game);
				break;
		}

		drawall();

		// Every monster's counter runs each frame, active or not; l_typeinit sets it back to 0.
		for(int y=0; y<l_num; y++) l_count[y]++;
	}

	final void g_setlevel(){		
		l_levelinit();
		framecount=0;		
	}
	
	/**
	 * Hides every sprite except the ship, runs the exit steps of the old mode and the entry steps
	 * of the new one, then redraws.
	 */
	final synchronized void g_setmode(byte m){
		for(int a=0; a<bombnum; a++)
			bomb[a].off();
		for(int a=0; a<coinnum; a++)
			coins[a].off();
			
		logo.off();
		js_bouncer.off();
		js_bouncer2.off();
		js_sine.off();
		pspace.off();

		for(int i=0; i<shotnum; i++) shot[i].off();
		js_head.off();
		
		//Things on exit
		switch(mode){
			case m_scores:
				if(++scorepos>1) scorepos=0;
				break;
			case m_entername:
				label1.hide();
				label1.disable();
				textField1.hide();
				textField1.disable();
				
				button1.hide();
				button1.disable();
				
				this.requestFocus();
				
				break;
		}
		
		mode=m;
		
		switch(mode){
			case m_wait:
				//Reset counters
				framecount=0;
					
				pspace.x=w/2;
				pspace.y=h/4;
				pspace.show=true;
				
				//Ship starts in the middle
				ship.fx=w/2;
				ship.fy=ship.maxy;
					
				// The wait screen shows sample sprites in a row at 56% of the height.
				int ys=(int)(h*.56);
					//Make last *used* dots visible
					js_bouncer.show=true;
					js_bouncer.x=140;
					js_bouncer.y=ys;

					js_head.show=true;
					js_head.x=220;
					js_head.y=ys;

					bomb[0].show=true;
					bomb[0].x=280;
					bomb[0].y=ys;

					shot[0].show=true;
					shot[0].x=360;
					shot[0].y=ys;

				break;
			case m_scores:
				framecount=0;
				
				//Ship starts in the middle
				ship.fx=w/2;
				ship.fy=ship.maxy;
				break;
			case m_showcode:
			case m_level:
				framecount=0;
				break;
			case m_game:
				g_setlevel();
				// Starting at lifeflash skips the blink at level start; only a lost life sets
				// lifelen to 0.
				lifelen=lifeflash;
				break;
			case m_entername:
				label1.show();
				label1.enable();
					
					textField1.setText(entername);
					textField1.show();
					textField1.enable();
					textField1.selectAll();

					button1.show();
					button1.enable();

					textField1.requestFocus();

					break;
		}
		
		drawall();
	}

	/**
	 * Sets up and shows the sprite for a monster slot and runs its first movement step, so its
	 * position is valid before drawing, then marks the slot active. A coin already in flight is
	 * left alone, but the slot is still marked active.
	 */
	final void l_typeinit(byte _l_type){

		l_count[_l_type]=0;

		switch(_l_type){
			case l_head:
				js_head.show=true;
				js_head.setpos((int)(w*Math.random()),-js_head.h/2);

				js_head.cd=0;

				l_dohead();
				break;
			case l_bouncer:
				js_bouncer.show=true;
				l_dobouncer();
				break;
			case l_bouncer2:
				js_bouncer2.show=true;
				l_dobouncer2();
				break;
			case l_jump:
				logo.show=true;
				// The jumping monster enters off the right edge on even frames, off the left on
				// odd ones.
				if((framecount&1)==0)
					logo.x=w+40;
				else
					logo.x=-40;

				// Its height is at most 30+10*level, and higher if the ship is higher.
				logo.y=Math.min(ship.y,30+level*10);
				jumpcd=0;
				break;
			case l_sine:
				js_sine.show=true;

				js_sine.cd=0;
				
				l_dosine();
				break;
			case l_coins:
			case l_coin1:
			case l_coin2:
				int c=_l_type-l_coins;

				if(!coins[c].show){
					coins[c].show=true;
					coins[c].setpos(js_head.x+c*20,js_head.y);
					// The three coins start 20 pixels apart and aim at ship.x-100, ship.x and
					// ship.x+100.
					coins[c].setcourse(Math.min(4,2+level/2),ship.x+(c-1)*100,ship.y);
					l_docoin(c);
				}
				break;
		}

		l_state[_l_type]=true;
	}
	
	final void g_startgame(){
		score=0;
		level=1;
		lives=livenum;
		l_type=l_jump;

		//Ship starts in the middle
		ship.fx=w/2;
		ship.fy=ship.maxy;

		g_setmode(m_level);
	}

	/**
	 * Copies the ship's float position into its drawing coordinates, has jsl build the frame
	 * buffer, draws the text for the mode and copies the buffer to the screen. In m_entername it
	 * draws nothing so the AWT form stays visible.
	 */
	final void drawall(){
		if(mode==m_init) return;
		if(mode==m_entername){ return; }
		
		ship.x=(int)ship.fx;
		ship.y=(int)ship.fy;
		
		//Create new buffer
		jsl.makeall();

		switch(mode){
			case m_wait:
					jsl.bufferg.setColor(Color.white);
					jsl.bufferg.drawString(clicktext,w/2-40,h-10);

					if(score>=0) jsl.bufferg.drawString(s_score+score,340,h-10);
					jsl.bufferg.setColor(Color.gray);
					jsl.bufferg.drawString("©1998",10,h-25);
					jsl.bufferg.drawString("www.studio.example",10,h-10);
  			break;
			case m_scores:
					jsl.bufferg.setColor(Color.white);
					
					//Use either contestscore or normal score (from highscorey)
					if(scorepos==0 && contest){
						//Draw list as description and scores
						jsl.bufferg.drawString(contesttitle,100,15);
						for(int i=0; i<20; i++){
							jsl.bufferg.drawString(scores.names_week[i],100,40+i*(13-1));
							jsl.bufferg.drawString(""+scores.scores_week[i],300,40+i*(13-1));
						}

					}else{					
						//Draw list as description and scores
						jsl.bufferg.drawString(s_thebestever,100,15);
						for(int i=0; i<20; i++){
							jsl.bufferg.drawString(scores.names_all[i],100,40+i*(13-1));
							jsl.bufferg.drawString(""+scores.scores_all[i],300,40+i*(13-1));
						}
					}

					//Print the clicktostart msg
					jsl.bufferg.drawString(clicktext,w/2-40,h-10);

					//Contact with server present?
					if(!scores.servercontact) jsl.bufferg.drawString(s_nocontact,340,15);
  			break;
			case m_level:
					//Write title of upcoming level
					jsl.bufferg.setColor(Color.white);
					jsl.bufferg.drawString("Level "+level+" : "+levelnames[(level-1)%levelnum],100,h/2);
					
					//Fall back on drawscore = game
					drawscore();
				break;
			case m_game:
					drawscore();
				break;
			case m_showcode:
				//Write your score and score code
				jsl.bufferg.setColor(Color.white);
				jsl.bufferg.drawString(s_yougot+score+s_yougot2,100,100);

				//If in competion and reached top list
				if(contest && scores.lastweekpos>=0 && scores.lastweekpos<contestwinners){
					jsl.bufferg.drawString(s_youarenum+(scores.lastweekpos+1)+s_inthecomp,100,140);
					
					//Write the contestdescription
					for(int i=0; contestmsg[i]!=null; i++){
						jsl.bufferg.drawString(contestmsg[i],100,155+i*15);
					}
				}

				
				
				//Show his rank in all-time list
				if(scores.lastallpos>=0){
					jsl.bufferg.drawString(s_youarenum+(scores.lastallpos+1)+s_ever,100,120);
				}
				
				if(s_writedowncode!=null){
					//message
					jsl.bufferg.drawString(s_writedowncode+scores.code+"'.",100,220);
				}
				break;
		}

							
		//Paused and pause makes sense in this mode (wait has its own screens)
		if(pause>=pausedelay && mode!=m_wait){
			jsl.bufferg.setColor(Color.white);
			jsl.bufferg.drawString("Pause",w/2-30,h/2);
		}

		jsl.bufferg.setColor(Color.black);

		//Draw buffer info, screen
		maing.drawImage(jsl.buffer,0,0,null);
	}

	final void showscore(){
		drawscore();
		maingt.drawImage(jsl.buffer,0,0,null);
	}

	/**
	 * Paints the status strip at the bottom of the buffer: black fill, a dividing line, then
	 * level, lives and score.
	 */
	final void drawscore(){
		jsl.bufferg.setColor(Color.black);
		jsl.bufferg.fillRect(0,h-scoreheight,w,scoreheight);

		jsl.bufferg.setColor(Color.white);
		jsl.bufferg.drawLine(0,h-scoreheight, w, h-scoreheight);
		jsl.bufferg.drawString(s_level+level+s_lives+lives+s_dscore+score,100,h-5);
	}
	
	/**
	 * The red fill marks the phase before init finishes; in m_entername the AWT components are
	 * painted instead.
	 */
	public final void paint(Graphics g){
		if(mode==m_init){
			g.setColor(Color.red);
			g.fillRect(0,0,w,h);
		}
					
		if(mode==m_entername){
			super.paint(g);
			return;
		}
		
		drawall();	
	}
	
	/**
	 * Fires only in play and only after more than shotdelay frames since the last shot, using the
	 * first free slot; with all shotnum in flight nothing happens.
	 */
	final void doshots(){
		if(mode!=m_game) return;
		if(shotwait<=shotdelay) return;
		
		for(int a=0; a<shotnum; a++){
			if(!shot[a].show){
				shot[a].dx=0;
				shot[a].dy=-_shot_dy;
				shot[a].setpos(ship.x,ship.y-ship.h/2);
				shot[a].show=true;
				shotwait=0;
				break;
			}
		}
	}

	/**
	 * A click while "Pause" shows only resumes, except in wait mode. Control-clicks are ignored.
	 * On the rank screen clicks after codewait frames go to the score list, in play they shoot,
	 * and on the wait or score screens they start a game.
	 */
	protected final synchronized void ThisMouseDown(Event event){
		if(pause>0){
			System.out.println("No more pause!!");
		}

		if(pause>=pausedelay){
			drawall();
			if(mode!=m_wait){
				pause=0;
				return;
			}
		}

		pause=0;
		
		if(event.controlDown()) return;

		if(mode!=m_wait && mode!=m_scores){
			if(mode==m_showcode && framecount>codewait) g_setmode(m_scores);
			
			doshots();
		}else{
			g_startgame();
		}
	}
	
	/**
	 * The status notice and a redraw happen only after the pause had reached its display.
	 */
	protected final void ThisGotFocus(Event event){
		if(pause>pausedelay){
			showStatus(notice);
			drawall();
		}
		
		pause=0;
	}
	
	protected final void ThisLostFocus(Event event){
		pause=1;
	}

	protected final void TextField1EnterKeyPressed(Event event){
		// A name is accepted only if it is not empty and does not still contain the prompt text.
		if(textField1.getText().length()>0 && textField1.getText().indexOf(entername)<0)
			g_savescore();
	}

	protected final void Button1Clicked(Event event){
		if(textField1.getText().length()>0 && textField1.getText().indexOf(entername)<0)
			g_savescore();
	}

	public final void start(){
		if(pulser==null)		
			pulser=new Pulser(period,this);
	}

	public final void stop(){
		if(pulser!=null){
			pulser.stop();
			pulser=null;
		}
	}


	/**
	 * Uses a null layout with fixed positions; the label, field and button stay hidden and
	 * disabled until m_entername shows them.
	 */
	private final void jjInit() {
		this.setLayout(null);
		
		this.setForeground(Color.white);
		this.setBackground(bg);
		addNotify();
		label1=new java.awt.Label("Euro-Space highscore!!!!!", Label.CENTER);
		label1.setForeground(Color.white);
		label1.setBackground(bg);
		label1.hide();
		label1.disable();
		add(label1);
		label1.reshape(insets().left+127,insets().top+60,179,19);
		textField1=new java.awt.TextField("");
		textField1.setEditable(true);
		textField1.setForeground(Color.white);
		textField1.setBackground(Color.black);
		textField1.hide();
		textField1.disable();
		add(textField1);
		textField1.reshape(insets().left+114,insets().top+141,210,30);
		button1=new java.awt.Button("OK");
		button1.setForeground(Color.black);
		button1.setBackground(Color.lightGray);
		button1.hide();
		button1.disable();
		add(button1);
		button1.reshape(insets().left+175,insets().top+231,95,30);
		super.init();
	}



	public final boolean handleEvent(Event event){
		
		switch(event.id){
			// Returning false leaves key presses unhandled here.
			case Event.KEY_PRESS:
				return false;
			case Event.ACTION_EVENT:
				if(event.target==textField1){
				TextField1EnterKeyPressed(event);
				break;
			}
			if(event.target==button1){
				Button1Clicked(event);
				break;
			}
			// Action events from other targets are not handled here.
			return false;
			case Event.GOT_FOCUS: ThisGotFocus(event); break;
			case Event.LOST_FOCUS: ThisLostFocus(event); break;
			case Event.MOUSE_DOWN: ThisMouseDown(event); break;
			case Event.MOUSE_DRAG:
			case Event.MOUSE_MOVE:
				mouse_x=event.x;
				// The pointer y is shifted up 16 pixels before it becomes the ship's target.
				mouse_y=event.y-16;
				
				break;
			case Event.MOUSE_EXIT:
			case Event.MOUSE_UP:
				break;
		}

		return true;
	}



	/**
	 * The name-entry form built in jjInit and shown only in m_entername.
	 */
	java.awt.Label label1;
		java.awt.TextField textField1;
		java.awt.Button button1;


}
