/*
 * Runs the opening sequence as a state machine: state 3 slides three intro strips in, state 1
 * shows a loading bar while music and title art load, and state 2 holds the title screen, with
 * subState picking the page. update advances one tick and paint draws the current state;
 * keyPressed only raises flags in LookupTables, which update consumes and clears, so a key takes
 * effect on the next tick. Images load on the tick they are first needed and are dropped when a
 * page stops drawing them. isDone tells the caller to leave, and reset rewinds everything to the
 * intro.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen 
{
      /**
       * Flipped every tick on the prompt page, so the prompt shows on alternate ticks.
       */
      private boolean blinkOn = true;
       private Image background;
       private Image titleText;
      /**
       * Set when a save is continued or the story reveal finishes; read through isDone and cleared
       * by reset.
       */
      private boolean done;
    /**
     * Top-level phase: 3 intro strips (the start), 1 loading, 2 title pages.
     */
    private byte state = 3;            
    /**
     * Loading progress, raised 20 per tick and also passed as the progress bar width.
     */
    private short timer;              
       private Image choicesImage;
      private Image choicesHighlight;
      private Image cursorImage;
      private Image revealImage;
    /**
     * Title page: 1 press-key prompt, 2 menu, 3 continue, 4 story, 5 help, 6 quit confirm, 7
     * about, 9 open the URL and quit.
     */
    private byte subState = 1;             
       /**
        * Width in pixels of the revealed part of revealImage, 0 to 120 in steps of 4.
        */
       private short revealWidth;
       private RecordStorage saveRecord;
    /**
     * Set by paint once the story text is gone; update grows the reveal only after that.
     */
    private boolean revealStarted;
    private byte cursor;           // 0-5: menu highlight position
    private byte animFrame;        // 0-3: cursor animation frame
    private SoundPlayer player;
    private Image stripImage1;
    private Image stripImage2;
    private Image stripImage3;
    private Image stripOverlay1;
    private Image stripOverlay2;
    private Image stripOverlay3;
   private int stripX1 = 240;            // x offsets of the sliding intro images
   private int stripX2 = -240;
    private int stripX3 = 240;
    /**
     * True when the continue page found no "SAVE" record, so the page shows a message instead of
     * leaving.
     */
    private boolean noSaveFound;

    /**
     * Clears to black and draws the current state. Anchors are MIDP constants: 17 is HCENTER|TOP,
     * 3 is HCENTER|VCENTER, 40 is RIGHT|BOTTOM and 36 is LEFT|BOTTOM.
     */
    public final void paint(Graphics g) 
	{
        switch (this.state) 
	   {
            case 1:
                g.setColor(0x000000);
                g.fillRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
                DrawUtil.drawPanel(g, 53, 133, 135, 50);
                
                DrawUtil.drawOutlinedText(g, 0xf1bf68, "启动游戏..", 120, 145, 17);
                g.setColor(0x5c2716);
                // timer reads 0 to 60 when drawn, because update sets it back to 0 on the tick it
                // reaches 80.
                DrawUtil.drawProgressBar(g, this.timer, 80, 165, 80, 7);
			
                break;
            case 2:
                g.setColor(0x000000);
                g.fillRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
                if (this.background != null) {
                    g.drawImage(this.background, 0, 0, 0);
                }
                // The logo shows only on the prompt and menu pages.
                if ((this.subState == 1) || (this.subState == 2)) {
            if (this.titleText != null) {
                g.drawImage(this.titleText, 120, 10, 17);
            }
				  
			}

			switch (this.subState) {
                    case 1:
                   // Skipping the draw on alternate ticks makes the prompt blink.
                   if(!this.blinkOn)
			 	break;

		   		g.setColor(0x5c2716);
                g.drawString("请按任意键",LookupTables.screenWidth >> 1,LookupTables.screenHeight >> 1,17);     
			    break;
                    case 2:
                     if (this.choicesImage != null) {
                            g.drawImage(this.choicesImage, 120, 160, 3);
                     }
                        if (this.cursorImage != null) {
                            // animFrame nudges the cursor 0 to 3 pixels right; rows are 13 pixels
                            // apart, so cursor 2 sits at y 153.
                            g.drawImage(this.cursorImage, 80 + this.animFrame, 127 + this.cursor * 13, 3);
                        }
                        if (this.choicesHighlight != null) {
                            // The clip is a 49 by 13 window over the highlight image, moved down
                            // 13 pixels per cursor step, so only the selected row is drawn bright
                            // over choicesImage; with cursor 2 its top is 26 pixels below the
                            // image's top.
                            g.setClip(120 - (this.choicesHighlight.getWidth() >> 1),
                                    160 - (this.choicesHighlight.getHeight() >> 1) + this.cursor * 13, 49, 13);
                            g.drawImage(this.choicesHighlight, 120, 160, 3);
                        }
                   
				break;
                    case 3:
                    	// Nothing is drawn until update has looked for a save and found none; with
                    	// a save the page is left at once.
                    	if(!noSaveFound)
					 break;

                        DrawUtil.drawPanel(g, 53, 103, 135, 50);
                                g.setColor(0x5c2716);
                                g.drawString("当前没有记录", 120, 120, 17);
                                DrawUtil.drawOutlinedText(g, 0xf1bf68, "返回", 236, 317, 40);
			break;
                    case 4:
                            g.setColor(0x5c2716);
                            String storyText = "这是一个开心轻松的江湖传奇，没有血海深仇，没有生离死别，有的只是爆笑幽默而又温馨的江湖冒险。请您忘记生活中的烦恼吧，专心体验一把江湖的快乐生活：宝剑、杏花、美酒，还有姑娘...o(∩_∩)o...哈哈！";
                        // Returns true once the text has scrolled fully off the top. Toggling
                        // scrollEnabled then freezes the scroll while the title reveal and letterbox
                        // run.
                        if (DrawUtil.drawWrappedText(g, storyText, 10, 0, 227, 320)) {
                            LookupTables.textScroll = 0;
                            LookupTables.scrollEnabled = LookupTables.scrollEnabled ^ true;
                            this.revealStarted = true;
                        }
                        if (this.revealStarted) {
                            if (this.revealImage != null) {
                                // The clip grows leftward from the image's right edge by revealWidth
                                // pixels, revealing the image one column strip at a time.
                                g.setClip(120 + (this.revealImage.getWidth() >> 1) - this.revealWidth, 10, 1 + this.revealWidth, 208);
                                g.drawImage(this.revealImage, 120, 10, 17);
                                g.setClip(0, 0, 240, 320);
                            }
                            DrawUtil.drawLetterbox(g, LookupTables.fadeLevel);
                        }
				break;
                    case 5:
                    
                         String helpText = "菜单界面下，左软键、导航中心键和5键确定，右软键返回或退出，游戏模式下，左软键进入游戏菜单，右软键进入到短信服务菜单。";
                            		DrawUtil.drawOutlinedText(g, 0xf1bf68, "操作方式", 120, 20, 17);
                            		g.setColor(0x5c2716);
                            		// scrollEnabled was cleared when this page opened, so the help
                            		// text stays in place from y 50.
                            		DrawUtil.drawWrappedText(g, helpText, 10, 0, 227, 50);
                                    DrawUtil.drawOutlinedText(g, 0xf1bf68, "返回", 236, 317, 40);
			break;
                    case 6:
                         DrawUtil.drawPanel(g, 53, 103, 135, 50);
                         g.setColor(0x5c2716);
                         g.drawString("要退出游戏吗?", 120, 120, 17);
                         DrawUtil.drawOutlinedText(g, 0xf1bf68, "确定", 4, 317, 36);
                         DrawUtil.drawOutlinedText(g, 0xf1bf68, "返回", 236, 317, 40);
			break;
                    case 7:
                            String[] aboutLines = new String[] { "某某游戏 绝对精品", "www.publisher.example", "手机访问http://wap.publisher.example", "将有更多精彩！", "全国客服热线", "000-00000000/00000000", "客户支持邮箱", "support@publisher.example" };

                             DrawUtil.drawOutlinedText(g, 0xf1bf68, "关于", 120, 10, 17);
                             g.setColor(0x5c2716);
                             // Eight lines, 20 pixels apart from y 30.
                             for (int line = 0; line < 8; ++line) {
                             g.drawString(aboutLines[line], 120, 30 + line * 20, 17);
                            }

                                DrawUtil.drawOutlinedText(g, 0xf1bf68, "返回", 236, 317, 40);
			break;
                    default:
                        break;
                }
                break;
              
            case 3: // intro strips
                g.setColor(0x000000);
                g.fillRect(0, 0, LookupTables.screenWidth, LookupTables.screenHeight);
                // Each strip is drawn at its current x offset; the three rows sit 105 pixels
                // apart.
                if (this.stripImage1 != null) {
                    g.drawImage(this.stripImage1, this.stripX1, 0, 0);
                }
                if (this.stripImage2 != null) {
                    g.drawImage(this.stripImage2, this.stripX2, 105, 0);
                }
                if (this.stripImage3 != null) {
                    g.drawImage(this.stripImage3, this.stripX3, 210, 0);
                }
                // An overlay appears only after its strip has come to rest at x 0.
                if (this.stripX1 == 0 && this.stripOverlay1 != null) {
                    g.drawImage(this.stripOverlay1, 160, 0, 0);
                }
                if (this.stripX2 == 0 && this.stripOverlay2 != null) {
                    g.drawImage(this.stripOverlay2, 40, 105, 0);
                }
                if (this.stripX3 == 0 && this.stripOverlay3 != null) {
                    g.drawImage(this.stripOverlay3, 160, 210, 0);
                }
                break;
            
        }
		    // Undoes the clip that the menu highlight and story reveal narrow, so the next frame
		    // starts unclipped.
		    g.setClip(0, 0, 240, 320);
	}
	/**
	 * Advances the current state by one tick, loading what it needs and consuming the key flags
	 * from keyPressed. Title and intro ticks clear firePressed at the end, so a fire press not
	 * used this tick does not carry over.
	 */
	public final void  update()
    {
        switch (this.state) 
	{
            case 1:
                // The intro strips and overlays are no longer drawn, so they are released; this
                // repeats every loading tick but only matters on the first.
                if (this.stripImage1 != null) {
                    this.stripImage1 = null;
                }
                if (this.stripImage2 != null) {
                    this.stripImage2 = null;
                }
                if (this.stripImage3 != null) {
                    this.stripImage3 = null;
                }
                if (this.stripOverlay1 != null) {
                    this.stripOverlay1 = null;
                }
                if (this.stripOverlay2 != null) {
                    this.stripOverlay2 = null;
                }
                if (this.stripOverlay3 != null) {
                    this.stripOverlay3 = null;
                }
                // Work is keyed to timer 20, 40 and 60, so the player exists before play at 40 and
                // the background is loaded before the title page.
                this.timer += 20;
                if (this.timer == 20) {
                     this.player = new SoundPlayer();
                    // A player whose handle is already set is switched to mode 3; one without a
                    // handle loads resource "0". Music starts at 40 only if the handle is set by
                    // then and musicOn is true.
                    if (this.player.handle != null) {
                        this.player.setMode(3);
                    }
                    if (this.player.handle == null) {
                        this.player.load("0");
                    }
                }
                if (this.timer == 40 && LookupTables.musicOn && this.player.handle != null) {
                    this.player.setMode(0);
                    this.player.play((byte) 3);
                }
                if (this.timer == 60 && this.background == null) {
                    this.background = DrawUtil.loadImage("/title_bg");
                }
                // Not tied to a timer value, so it loads on the first loading tick.
                if (this.titleText == null) {
                    this.titleText = DrawUtil.loadImage("/title_font");
                }
                // Reaching 80 ends loading after four ticks and opens the title pages.
                if (this.timer >= 80) {
                    this.timer = 0;
                   
                    state = 2;
                }
                // the loading state leaves the confirm flag untouched
                return;
            case 2:
                switch(this.subState)
                {
			       case 1:
					// The prompt leaves only through keyPressed; update just blinks it.
					this.blinkOn=!this.blinkOn;
				       break;
                    case 2:
                     // Menu images load on the first menu tick and stay until the story page or
                     // releaseImages drops them.
                     if (this.cursorImage == null) {
                            this.cursorImage = DrawUtil.loadImage("/title_state");
                        }
                        if (this.choicesImage == null) {
                            this.choicesImage = DrawUtil.loadImage("/title_choise_1");
                        }
                        if (this.choicesHighlight == null) {
                            this.choicesHighlight = DrawUtil.loadImage("/title_choise_2");
                        }
                        // animFrame cycles 0, 1, 2, 3, 0, giving the cursor a four-tick wobble.
                        if (this.animFrame < 3) {
                            ++this.animFrame;
                        }
                        else {
                            this.animFrame = 0;
                        }
                     // softRightPressed is the back key and returns to the blinking prompt with the cursor
                     // reset.
                     if ( LookupTables.softRightPressed) 
				 {
                    this.subState=1;
				   this.cursor=0;
					 LookupTables.softRightPressed=false;
				}
                        if ( LookupTables.firePressed) {
                            // Rows map to pages: 0 continue, 1 story, 2 help, 3 about, 4 open URL,
                            // 5 quit confirm. The story turns scrolling on and help turns it off;
                            // both zero textScroll so text starts from the top.
                            switch (this.cursor) {
                                case 0:
                                    this.subState = 3;
                                    break;
                                case 1:
                                    LookupTables.textScroll = 0;
                                    LookupTables.scrollEnabled = true;
                                    this.subState = 4;
                                    break;
                                case 2:
                                     LookupTables.textScroll = 0;
                                     LookupTables.scrollEnabled = false;
                                     this.subState = 5;
                                    break;
                                case 3:
                                     this.subState = 7;
                                    break;
                                case 4:
                                     this.subState = 9;
                                    break;
                                case 5:
                                     this.subState = 6;
                                    break;
                            }
                             LookupTables.firePressed = false;
                        }
                      // upPressed and downPressed carry the up and down key presses here. The cursor
                      // wraps within 0..5, so up from 0 lands on 5.
                      if ( LookupTables.upPressed) {
                             --this.cursor;
                            if (this.cursor < 0) {
                                 this.cursor = 5;
                            }
                              LookupTables.upPressed = false;
                        }
				              if ( LookupTables.downPressed) {
				                 ++this.cursor;
				                 if (this.cursor > 5) {
				                     this.cursor = 0;
				                }
				                 LookupTables.downPressed = false;
				            }
				break;
				    case 3:
				         // The lookup goes through the static readRecord and repeats on every tick
				         // spent on this page; the instance is dropped whenever the page is left.
				         if (this.saveRecord == null) {
				             this.saveRecord = new RecordStorage();
                        }
				        if (this.saveRecord != null) {
				                 if (RecordStorage.readRecord("SAVE") == null) {
				                     this.noSaveFound = true;
                                }
                                else {
				                    this.noSaveFound = false;
                                }
				        }
				         // With noSaveFound false, the scroll and letterbox counters are cleared and
				         // done is set, so the caller leaves the title screen.
				         if (!this.noSaveFound) {
				             // gameLoaded ends false on this path, while the story path below sets
				             // it true before raising done.
				             LookupTables.textScroll = 0;
				             LookupTables.scrollEnabled = false;
				             LookupTables.fadeLevel = 0;
				            LookupTables.gameLoaded = false;
				             this.saveRecord = null;
                              this.done = true;
				            break;
				        }
				             // Back from the no-save message returns to the prompt with the cursor
				             // at the top.
				             if ( LookupTables.softRightPressed) {
				             this.cursor = 0;
				             this.subState = 1;
				             this.saveRecord = null;
				              LookupTables.softRightPressed = false;
				        }
				      break;
				        case 4:
				              // The logo and menu art are not drawn on the story page, so they are
				              // released here, and the reveal image is loaded once.
				              if (this.titleText != null) {
				                 this.titleText = null;
				             }
				               if (this.choicesImage != null) {
				                 this.choicesImage = null;
				             }
				               if (this.choicesHighlight != null) {
				                this.choicesHighlight = null;
                            }
                             if (this.revealImage == null) {
                                this.revealImage = DrawUtil.loadImage("/title_s");
                            }
                              // Set on every story tick, so it is already true when done is
                              // raised.
                              LookupTables.gameLoaded = true;
                              // The reveal runs 30 ticks (revealWidth 0 to 120 in steps of 4). After
                              // that the letterbox grows 20 per tick and stops at 180 before done
                              // is set.
                              if (this.revealStarted) 
						{
                                if (this.revealWidth >= 120) 
							{
                                    if (LookupTables.fadeLevel <= 160) 
								{
                                        LookupTables.fadeLevel += 20;
                                        // Breaking here keeps revealWidth at 120 while the
                                        // letterbox closes.
                                        break;
                                    }
                                      // fadeLevel is zeroed so the next screen starts without
                                      // bars.
                                      LookupTables.fadeLevel = 0;
					 this.done=true;
					 break;
                               }
                                this.revealWidth+=4;
                            }
				       break;
				        case 5:
				              if ( LookupTables.softRightPressed) 
							{
				                this.cursor = 0;
				                   this.subState = 1;
				                   LookupTables.softRightPressed = false;
				              }
                            break;
                        case 7:
                              if ( LookupTables.softRightPressed) 
							{
                                this.cursor = 0;
                                this.subState = 1;
                                 LookupTables.softRightPressed = false;
                            }
                            break;
                        case 6:
                              // Quit confirm: back returns to the prompt, fire ends the MIDlet.
                              if ( LookupTables.softRightPressed) {
				                 this.cursor = 0;
                                 this.subState = 1;
                                 LookupTables.softRightPressed = false;
                            }
                              if ( LookupTables.firePressed) 
						{
                                 aMIDlet.quit();
                                 LookupTables.firePressed = false;
                            }
                            break;
                        case 9:
                             // The URL request is made before quitting, and quit runs on the same
                             // tick whatever the request returns.
                             launchUrl();
                             aMIDlet.quit();
                            break;
		  	}
                 // Clearing these after every title tick drops presses the current page did not
                 // use, so they do not act on a later page.
                 LookupTables.softRightPressed = false;
              LookupTables.upPressed = false;
           LookupTables.downPressed = false;
                break;
                case 3: // 主菜单
							 
                if(this.stripImage1 == null)
                {
                     this.stripImage1 = DrawUtil.loadImage("/mn1");
                }
                if(this.stripImage2 == null)
                {
                    this.stripImage2 = DrawUtil.loadImage("/mn2");
                }
                if(this.stripImage3 == null)
                {
                    this.stripImage3 = DrawUtil.loadImage("/mn3");
                }
                // Strips arrive in turn: strip 1 slides left 20 pixels per tick from 240, then
                // strip 2 slides right from -240, then strip 3 left from 240, about 12 ticks each.
                if(this.stripX1 > 0)
                {
                    this.stripX1 -= 20;
                }
                else
                {
                    this.stripX1 = 0;
                    if(this.stripOverlay1 == null)
                    {
                        this.stripOverlay1 = DrawUtil.loadImage("/ab1");
                    }
				  
                    if(this.stripX2 < 0)
                    {
                        this.stripX2 += 20;
                    }
                    else
                    {
					  
                        this.stripX2 = 0;
                        if(this.stripOverlay2 == null)
                        {
                            this.stripOverlay2 = DrawUtil.loadImage("/ab2");
                        }
                        if(this.stripX3 > 0)
                        {
                            this.stripX3 -= 20;
                        }
                        else
                        {
                            this.stripX3 = 0;
							
                            if(this.stripOverlay3 == null)
                            {
                                this.stripOverlay3 = DrawUtil.loadImage("/ab3");
                            }
                        }
                    }
                }
                // Fire counts only once all three strips are at rest; earlier presses are cleared
                // at the end of the tick.
                if(this.stripX3 == 0 && this.stripX2 == 0 && this.stripX1 == 0)
		{
				if( LookupTables.firePressed)
				{
					// Moves to loading with timer still 0 from the start or from reset.
					this.state=1;
					LookupTables.firePressed=false;

					}
             }
                break;
            default:
                return;
        }
     LookupTables.firePressed=false;    
	}
	/**
	 * Only turns keys into LookupTables flags for update's next tick. Keys are ignored while
	 * loading, and none are mapped on the URL page, subState 9.
	 */
	public final void  keyPressed( int keyCode)
	{
	
	 switch(this.state) {
		
            case 2:
                switch(this.subState) {
		case 1:
			// Any non-zero key code leaves the prompt for the menu.
			if(keyCode !=0 )
			{
				this.subState=2;
			}
				break;
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
							switch(keyCode)
							{
								// 50, 56 and 53 are the MIDP codes for the number keys 2, 8 and 5,
								// so the keypad works alongside the negative codes.
								case -1:
	                            case 50:
				                     LookupTables.upPressed = true;
				                    break;
								case -2:
				                case 56:
				                     LookupTables.downPressed = true;
				                    break;
								case -5:
				                case -6:
					            case 53:
				                     LookupTables.firePressed = true;
				                    break;
								case -7:
				                     LookupTables.softRightPressed = true;
				         }
                            break;
                }
                break;
            case 3:
				// During the intro any key sets fire, which update acts on only after the strips
				// have settled.
				if(keyCode!= 0)
				{
					LookupTables.firePressed = true;
				}		 
		          
    }
    
}
	/**
	 * Asks the platform to open LookupTables.url through the MIDlet singleton. Returns
	 * platformRequest's result, which in MIDP is true when the MIDlet must exit before the request
	 * is served, and false when the URL cannot be handled.
	 */
	private static boolean launchUrl() {
        try {
            if (!(aMIDlet.instance).platformRequest(LookupTables.url)) {
                return false;
            }
            return true;
        }
        catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
            return false;
        }
    }
	 /**
	  * Rewinds to the intro strips with counters and offsets at their start values and story
	  * scrolling re-enabled; loaded images are not touched here.
	  */
	 public final void reset() {
		 LookupTables.textScroll = 0;
        LookupTables.scrollEnabled = true;
        LookupTables.fadeLevel =0;
         this.revealWidth=0;
        this.blinkOn = true;
        this.done = false;
        this.state = 3;
        this.subState = 1;
        this.timer = 0;
        this.revealStarted = false;
        this.cursor= 0;
        this.animFrame= 0;
        this.stripX1 = 240;
        this.stripX2 = -240;
        this.stripX3 = 240;
    }
    /**
     * Drops the title and menu image references and switches the player to mode 3 before dropping
     * it; the strips and reveal image are left as they are.
     */
    public final void releaseImages() {
        this.background = null;
        this.titleText = null;
        this.choicesImage = null;
        this.choicesHighlight = null;
        this.cursorImage = null;
        if (this.player != null) {
        this.player.setMode(3);
            this.player = null;
        }
    }
    /**
     * True once continuing a save or the story ending has finished the title screen; reset clears
     * it.
     */
    public final boolean isDone() {
        return this.done;
    }
 }
