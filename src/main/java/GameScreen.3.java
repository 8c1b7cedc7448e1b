import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

public class GameScreen extends GameCanvas implements Runnable
{
	public GameMidlet midlet;
	public byte phase;
	public byte drawState = 1;
	public byte transition;
	public static Image bannerImage;
	public static Image bannerImage2;
	public static Image hudImage;
	public static Image logoImage;
	public SoundManager director;
	public Level level;
	public short energy;
	public int deathCount;
	public byte musicOn = 1, mode = 1, chosen;
	public int key3, key1, attackKey, key2, downKey;
	public PlayerController player;
	public int textColor = 0xffffff;
	public int highlightColor = 0xffffff;
	public int backgroundColor = 0x000000;
	public int score;
	public int bonusPoints, bonus2;
	public String initials = "";
	public long startTime, currentTime;
	public byte cursor = 0;
	public short blinkTimer;
	public byte gameMode = 1;
	public byte delay = 0;
	public int frameCounter = 0;
	public String[] menuItems = {"Sound", "Hints", "Reset Hall of Fame", "Modify controls"};
	public byte cursorIndex = 0;
	public String[] highScoreNames;
	public long[] highScoreValues;
	public int bestTime;
	public byte drawFlag = 1;
	public short inputDelay = 0;
	public byte dirty = 0;
	/**
	 * Switches gameMode without drawing; the Graphics argument is unused.
	 */
	public void showIntroPage(Graphics g)
	{
		deathCount = 0;
		gameMode = 14;
	}
	public void showPausePage(Graphics g)
	{
		deathCount = 0;
		gameMode = 115;
	}
	public void paintKeyMenu(Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		String[] items = {"Default Keys", "Custom Keys"};
		for (byte i = 0;i < items.length; i ++)
		{
			if (cursorIndex == i)
				g.setColor(highlightColor);
			else
				g.setColor(textColor);
			// DRAWING CURSOR IN KEY MENU
			blinkTimer ++;
			if (blinkTimer > 10) blinkTimer = 0;
			if (cursorIndex == i)
			{
				if (blinkTimer < 5)
					g.drawString(items[i], 88, 85 + (i*17), Graphics.HCENTER | Graphics.TOP );
			}
			else
				g.drawString(items[i], 88, 85 + (i*17), Graphics.HCENTER | Graphics.TOP );
		}
		g.setColor(highlightColor);
		// DRAW SOFT KEYS
		g.drawString("Select", 7, 185, Graphics.LEFT | Graphics.TOP);
		g.drawString("Back", 169, 185, Graphics.RIGHT | Graphics.TOP);
	}
	public  void paintKeyMapping(Graphics g)
	{
		blinkTimer ++;
		if (blinkTimer > 10) blinkTimer = 0;
		String[] keyMapDisplay = {"Left", "Right", "Up", "Down", "Attack/Use"};
		// Rows Left, Right, Up, Down, Attack map to key1, key2, key3, downKey, attackKey.
		String[] keyMapValues = {keyName(key1), keyName(key2), keyName(key3), keyName(downKey), keyName(attackKey)};
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0, 0, 0);
		for (byte i = 0;i < keyMapDisplay.length; i ++)
		{
			if (cursorIndex == i)
				g.setColor(highlightColor);
			else
				g.setColor(textColor);
			g.drawString(keyMapDisplay[i], 30, 50 + (i*16), Graphics.LEFT | Graphics.TOP);
			if (blinkTimer < 5 || cursorIndex != i)
				g.drawString(keyMapValues[i], 146, 50 + (i*16), Graphics.RIGHT | Graphics.TOP );
		}
		g.setColor(highlightColor);
		g.drawString("0 - Select weapon", 88, 162, Graphics.HCENTER | Graphics.TOP);
		// Index 5 is one past the five mapping rows and stands for the Ok entry.
		if (cursorIndex == 5)
		{
			g.setColor(highlightColor);
			g.drawString("Ok", 7, 185, Graphics.LEFT | Graphics.TOP);
		}
		g.setColor(textColor);
		g.drawString("Key mapping", 88, 30, Graphics.HCENTER | Graphics.TOP);
	}
	public  void paintStatistics(Graphics g)
	{
		// Grows by 15 per frame up to 255, revealing each line once it passes its threshold. The
		// title appears at frame 3 (45) and Ok at frame 13 (195).
		if (inputDelay < 250) inputDelay += 15;
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(textColor);
		if (inputDelay > 30) g.drawString("Slayer statistics", 88, 15, Graphics.HCENTER | Graphics.TOP);
		g.setColor(highlightColor);
		if (inputDelay > 60)
		{
			g.drawString("Slaying bonus", 20, 60, Graphics.LEFT | Graphics.TOP);
			g.drawString(""+bonusPoints, 130, 60, Graphics.LEFT | Graphics.TOP);
		}
		if (inputDelay > 80)
		{
			g.drawString("Level Time", 20, 80, Graphics.LEFT | Graphics.TOP);
			// Elapsed milliseconds shown as mm:ss; 125000 ms shows 02:05. Minutes are not capped,
			// so 100 or more shows three digits.
			int minutes = (int)((currentTime - startTime)/1000/60);
			int seconds = (int)((currentTime - startTime)/1000%60);
			String mins, secs;
			if (minutes < 10)
				mins = "0"+minutes;
			else
				mins = ""+minutes;
			if (seconds < 10)
				secs = "0"+seconds;
			else	
				secs = ""+seconds;
			g.drawString(mins+":"+secs, 130, 80, Graphics.LEFT | Graphics.TOP );
		}
		if (inputDelay > 100)
		{
			g.drawString("Health bonus", 20, 100, Graphics.LEFT | Graphics.TOP);
			g.drawString(""+PlayerController.health, 130, 100, Graphics.LEFT | Graphics.TOP);
		}
		if (inputDelay > 120)
		{
			g.drawString("Inventory bonus", 20, 120, Graphics.LEFT | Graphics.TOP);
			g.drawString(""+bonus2, 130, 120, Graphics.LEFT | Graphics.TOP);
		}
		if (inputDelay > 145)
		{
			g.drawString("Score : "+score, 88, 145, Graphics.HCENTER | Graphics.TOP);
		}
		if (inputDelay > 182)
			g.drawString("Ok", 7, 185, Graphics.LEFT | Graphics.TOP);
	}
	public String keyName(int key)
	{
		if (key == GameCanvas.KEY_NUM1) return "1";
		if (key == GameCanvas.KEY_NUM2) return "2";
		if (key == GameCanvas.KEY_NUM3) return "3";
		if (key == GameCanvas.KEY_NUM4) return "4";
		if (key == GameCanvas.KEY_NUM5) return "5";
		if (key == GameCanvas.KEY_NUM6) return "6";
		if (key == GameCanvas.KEY_NUM7) return "7";
		if (key == GameCanvas.KEY_NUM8) return "8";
		if (key == GameCanvas.KEY_NUM9) return "9";
		if (key == GameCanvas.KEY_NUM0) return "0";
		// Any key other than 0 to 9 shows as NONE.
		return "NONE";
	}
	public void paintInitials(Graphics g)
	{
		blinkTimer ++;
		if (blinkTimer > 10) blinkTimer = 0;
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(textColor);
		if (gameMode != 121)
		{
			g.drawString("High score!", 88, 20, Graphics.HCENTER | Graphics.TOP);
			g.drawString("You deserve a mention in", 88, 37, Graphics.HCENTER | Graphics.TOP);
			g.drawString("the Slayer Hall of Fame!", 88, 54, Graphics.HCENTER | Graphics.TOP);
		}
		short currentLine = 100;
		short currentPosition = 25;
		// Letters A to Z from code 65, nine per row 15 pixels apart, rows 17 apart, giving rows of
		// 9, 9 and 8. drawFlag is the index of the selected letter.
		for (byte i = 0;i < 26; i ++)
		{
			if (drawFlag == i)
				g.setColor(highlightColor);
			else
				g.setColor(textColor);
			char c = (char) (i + 65);
			// DRAW LETTER WITH CURSOR
			if (drawFlag == i)
			{
				if (blinkTimer < 5)
					g.drawString(""+c, currentPosition, currentLine, Graphics.LEFT | Graphics.TOP );
			}
			else
				g.drawString(""+c, currentPosition, currentLine, Graphics.LEFT | Graphics.TOP );
			currentPosition += 15;
			if ((i+1)%9 == 0)
			{
				currentPosition = 25;
				currentLine += 17;
			}
		}
		g.setColor(textColor);
		g.fillRect(65, 162, 46, 21);
		g.setColor(0x000000);
		g.setStrokeStyle(Graphics.DOTTED);
		g.drawRect(65, 162, 45, 20);
		g.setStrokeStyle(Graphics.SOLID);
		g.setColor(0x000000);
		String output = initials;
		// Wraps the shared counter again after 6, so both blinks on this screen run on a 7-frame
		// cycle. The underscore shows on 3 of those frames, and only while fewer than four letters
		// are entered.
		if (blinkTimer > 6)
			blinkTimer = 0;
		if (blinkTimer < 3)
		{
			if (initials.length() <= 3)
				output += "_";
		}
		g.drawString(output, 68, 164, Graphics.LEFT | Graphics.TOP);
		g.setColor(highlightColor);
		// Ok appears only once at least one letter is entered.
		if (initials.length() > 0)
			g.drawString("Ok", 7, 185, Graphics.LEFT | Graphics.TOP);
		g.drawString("Clear", 169, 185, Graphics.RIGHT | Graphics.TOP);
	}
	public  void paintContinuePrompt(Graphics g)
	{
		// Wipe effect. Each frame delay grows by one and a square of that size is drawn centered
		// in every 8-pixel cell; 22 by 26 cells cover 176 by 208. At delay 9 the square starts at
		// a*8 and overlaps its cell, so nine frames fill the screen before the prompt shows.
		g.setColor(0x5a0000);
		if (delay <= 8)
		{
			delay ++;
			for (int a = 0;a < 22; a ++)
			{
				for (int b = 0;b < 26; b ++)
					g.fillRect(a*8+4-delay/2, b*8+4-delay/2, delay, delay);
			}
		}
		else
		{
			g.setColor(backgroundColor);
			g.fillRect(0, 0, getWidth(), getHeight());
			g.setColor(textColor);
			g.setClip(71, 35, 34, 34);
			g.drawImage(bannerImage, 71 , 35 , Graphics.LEFT | Graphics.TOP );
			g.setClip(0, 0, 176, 208);
			g.drawString("Danger's my birthright!", 88, 99, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Continue?", 88, 155, Graphics.HCENTER | Graphics.TOP);
			g.setColor(highlightColor);
			g.drawString("Yes", 7, 185, Graphics.LEFT | Graphics.TOP);
			g.drawString("No", 169, 185, Graphics.RIGHT | Graphics.TOP);
		}
	}
	public void paintLoading(Graphics g)
	{
		// Timeline by frameCounter. Frames 0 to 14 each sleep 200 ms behind a progress bar, and
		// frame 15 loads the next images. From frame 50 the background turns dark red, the title
		// shows, and looped music starts if sound is on. After 125 the inventory image is loaded
		// and gameMode moves to 2.
		if (frameCounter < 50)
			g.setColor(0x000000);
		else
			g.setColor(0x4a0000);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(bannerImage2 , getWidth()/2 , getHeight()/2 , Graphics.HCENTER | Graphics.VCENTER );
		g.setColor(255, 255, 255);
		if (frameCounter < 15)
		{
			try
			{
				Thread.sleep(200);
			}
			catch (Exception e)
			{

			}
		}
		if (frameCounter == 15)
		{
			try
			{
				// A failed load is swallowed and the previous image keeps showing.
				bannerImage2 = Image.createImage("/fox.png");
				hudImage = Image.createImage("/HUD.png");
			}
			catch (Exception ex)
			{

			}
		}
		if (frameCounter == 50)
		{
			try
			{
				bannerImage2 = Image.createImage("/title.png");
				if (musicOn == 1)
					director.playLooped(8, 5);
			}
			catch (Exception ex)
			{

			}
		}
		// Incremented before the bar is drawn, so the red part covers 1 to 14 of the 14 slots.
		frameCounter ++;
		// Drawn again after the loads so that an image replaced this frame shows at once.
		g.drawImage(bannerImage2 , getWidth()/2 , getHeight()/2 , Graphics.HCENTER | Graphics.VCENTER );
		g.setColor(255, 255, 255);
		if (frameCounter < 15)
		{
			for (byte i = 0;i < 14; i ++)
			{
					g.fillRect(53+i*5, 153, 4, 8);
			}
			g.setColor(255, 0, 0);
			for (byte i = 0;i < frameCounter; i ++)
			{
					g.fillRect(53+i*5, 153, 4, 8);
			}
		}
		if (frameCounter > 125)
		{
			try
			{
				bannerImage2 = Image.createImage("/inventory.png");
			}
			catch (Exception ex)
			{

			}
			gameMode = 2;
		}
	}
	public  void paintHelp(Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		// DRAW UP/DOWN ARROWS IN HELP TEXTS
		blinkTimer ++;
		if (blinkTimer > 10) blinkTimer = 0;

		g.setColor(textColor);
		if (cursor == 0)
		{
			// Drusilla has captured Oz, and is using him as bait to lure Buffy. She wants to take on the famous Vampire Slayer from Sunnydale, and destroy her once and for all.
			g.drawString("Drusilla has captured Oz,", 88, 50, Graphics.HCENTER | Graphics.TOP);
			g.drawString("and is using him as bait", 88, 67, Graphics.HCENTER | Graphics.TOP);
			g.drawString("to lure Buffy. She wants", 88, 84, Graphics.HCENTER | Graphics.TOP);
			g.drawString("to take on the famous", 88, 101, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Vampire Slayer from", 88, 118, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Sunnydale, and destroy", 88, 135, Graphics.HCENTER | Graphics.TOP);
			if (blinkTimer < 5)
			{
				// Five lines of widths 10, 8, 6, 4 and 2 form a downward arrow; the mirrored set
				// at 185 points up. Page 0 shows only the down arrow, page 1 both, page 2 only the
				// up arrow.
				int cx = 83;
				int cy = 195;
				g.drawLine(cx, cy, cx + 9, cy);
				g.drawLine(cx + 1, cy + 1, cx + 1 + 7, cy + 1);
				g.drawLine(cx + 2, cy + 2, cx + 2 + 5, cy + 2);
				g.drawLine(cx + 3, cy + 3, cx + 3 + 3, cy + 3);
				g.drawLine(cx + 4, cy + 4, cx + 4 + 1, cy + 4);
			}
		}
		if (cursor == 1)
		{
			// help #2
			g.drawString("her once and for all.", 88, 50, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Play as Buffy as she hacks,", 88, 67, Graphics.HCENTER | Graphics.TOP);
			g.drawString("slashes and generally kicks", 88, 84, Graphics.HCENTER | Graphics.TOP);
			g.drawString("demon-butt, on her way to", 88, 101, Graphics.HCENTER | Graphics.TOP);
			g.drawString("rescue Oz!", 88, 118, Graphics.HCENTER | Graphics.TOP);
			if (blinkTimer < 5)
			{
				int cx = 83;
				int cy = 195;
				g.drawLine(cx, cy, cx + 9, cy);
				g.drawLine(cx + 1, cy + 1, cx + 1 + 7, cy + 1);
				g.drawLine(cx + 2, cy + 2, cx + 2 + 5, cy + 2);
				g.drawLine(cx + 3, cy + 3, cx + 3 + 3, cy + 3);
				g.drawLine(cx + 4, cy + 4, cx + 4 + 1, cy + 4);
				cx = 83;
				cy = 185;
				g.drawLine(cx, cy + 4, cx + 9, cy + 4);
				g.drawLine(cx + 1, cy + 3, cx + 1 + 7, cy + 3);
				g.drawLine(cx + 2, cy + 2, cx + 2 + 5, cy + 2);
				g.drawLine(cx + 3, cy + 1, cx + 3 + 3, cy + 1);
				g.drawLine(cx + 4, cy, cx + 4 + 1, cy);
			}
		}
		if (cursor == 2)
		{
			// help #3
			g.setColor(highlightColor);
			g.drawString("Default controls", 88, 15, Graphics.HCENTER | Graphics.TOP);
			g.setColor(textColor);
			g.drawString("2/Up         - Jump/Climb", 30, 37, Graphics.LEFT | Graphics.TOP);
			g.drawString("8/Down   - Crouch", 30, 54, Graphics.LEFT | Graphics.TOP);
			g.drawString("4/Left     - Move left", 30, 71, Graphics.LEFT | Graphics.TOP);
			g.drawString("6/Right   - Move right", 30, 88, Graphics.LEFT | Graphics.TOP);
			g.drawString("0               - Select weapon", 30, 105, Graphics.LEFT | Graphics.TOP);
			g.drawString("5/D-pad  - Attack/Use", 30, 122, Graphics.LEFT | Graphics.TOP);
			g.drawString("Right         - Pause", 30, 139, Graphics.LEFT | Graphics.TOP);
			g.drawString("Soft Key", 30, 156, Graphics.LEFT | Graphics.TOP);
			if (blinkTimer < 5)
			{
				int cx = 83;
				int cy = 195;
				g.drawLine(cx, cy + 4, cx + 9, cy + 4);
				g.drawLine(cx + 1, cy + 3, cx + 1 + 7, cy + 3);
				g.drawLine(cx + 2, cy + 2, cx + 2 + 5, cy + 2);
				g.drawLine(cx + 3, cy + 1, cx + 3 + 3, cy + 1);
				g.drawLine(cx + 4, cy, cx + 4 + 1, cy);
			}
		}
		g.setColor(highlightColor);
		g.drawString("Menu", 7, 185, Graphics.LEFT | Graphics.TOP);
	}
	public  void paintOptions(Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(255, 255, 255);
		// Only rows 0 and 1 show a value; rows are 19 pixels apart starting at y 35.
		for (byte i = 0;i < menuItems.length; i ++)
		{
			if (cursorIndex == i)
				g.setColor(highlightColor);
			else
				g.setColor(textColor);
			String choices = "";
			if (i == 0) // for sound option
				choices = (musicOn==1)?"On":"Off";
			if (i == 1) // for hints option
				choices = (mode==1)?"On":"Off";
			if (i > 1)
				choices = "";
			if (cursorIndex == i)
			{
				// CURSOR IN OPTIONS MENU
				blinkTimer ++;
				if (blinkTimer > 10) blinkTimer = 0;
				// The blink is inverted here: the highlighted row shows while the counter is above
				// 5, and the counter only advances for that row.
				if (blinkTimer > 5)
					g.drawString(menuItems[i]+" "+choices, 88, 35+(i*19), Graphics.HCENTER | Graphics.TOP );
			}
			else
				g.drawString(menuItems[i]+" "+choices, 88, 35+(i*19), Graphics.HCENTER | Graphics.TOP );
		}
		g.setColor(highlightColor);
		// DRAW SOFT KEYS STUFF
		g.drawString("Select", 7, 185, Graphics.LEFT | Graphics.TOP);
		g.drawString("Menu", 169, 185, Graphics.RIGHT | Graphics.TOP);
	}
	public  void paintVictory(Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		// The clip exposes one 34-pixel cell of bannerImage. Drawing the image at x 37 under a
		// clip at 71 shows the strip 34 pixels into it, while drawing at 71 shows its first cell.
		g.setClip(71, 15, 34, 34);
		g.drawImage(bannerImage, 37 , 15 , Graphics.LEFT | Graphics.TOP);
		g.setClip(71, 76, 34, 34);
		g.drawImage(bannerImage, 71 , 76 , Graphics.LEFT | Graphics.TOP);
		// Restores the full 176 by 208 clip, which all the fixed coordinates here assume.
		g.setClip(0, 0, 176, 208);
		g.setColor(textColor);
		g.drawString("You saved Oz!", 88, 55, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Destructo Girl!", 88, 119, Graphics.HCENTER | Graphics.TOP);
		g.drawString("That's me.", 88, 136, Graphics.HCENTER | Graphics.TOP);	
		g.drawString("Your score : "+score, 88, 163, Graphics.HCENTER | Graphics.TOP);
		g.setColor(highlightColor);
		// SOFT KEYS
		g.drawString("Ok", 7, 185, Graphics.LEFT | Graphics.TOP);
	}
	public  void paintDefeat(Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		// Same clipping as the victory screen: shows the strip 34 pixels into bannerImage.
		g.setClip(71, 35, 34, 34);
		g.drawImage(bannerImage, 37 , 35 , Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, 176, 208);
		g.setColor(textColor);
		g.drawString("Drusilla succeeded where", 88, 80, Graphics.HCENTER | Graphics.TOP);
		g.drawString("others have failed!", 88, 97, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Oz and Buffy are", 88, 114, Graphics.HCENTER | Graphics.TOP);
		g.drawString("lost forever...", 88, 131, Graphics.HCENTER | Graphics.TOP);
		g.drawString("Your score : "+score, 88, 159, Graphics.HCENTER | Graphics.TOP);
		g.setColor(highlightColor);
		g.drawString("Ok", 7, 185, Graphics.LEFT | Graphics.TOP);
	}
	public  void paintAbout(Graphics g)
	{
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		blinkTimer ++;
		if (blinkTimer > 10) blinkTimer = 0;
		g.setColor(textColor);
		if (cursor == 0)
		{
			g.drawString("Buffy, The Vampire Slayer", 88, 40, Graphics.HCENTER | Graphics.TOP);
			g.drawString("v"+midlet.getAppProperty("MIDlet-Version"), 88, 57, Graphics.HCENTER | Graphics.TOP);
			g.drawString("December 2004.", 88, 74, Graphics.HCENTER | Graphics.TOP);
			g.drawString("(TM) & (c) 2004", 88, 91, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Bluefield Pictures", 88, 108, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Holdings Inc.", 88, 125, Graphics.HCENTER | Graphics.TOP); 
			g.drawString("All rights reserved.", 88, 142, Graphics.HCENTER | Graphics.TOP); 
			if (blinkTimer < 5)
			{
				int cx = 83;
				int cy = 195;
				g.drawLine(cx, cy, cx + 9, cy);
				g.drawLine(cx + 1, cy + 1, cx + 1 + 7, cy + 1);
				g.drawLine(cx + 2, cy + 2, cx + 2 + 5, cy + 2);
				g.drawLine(cx + 3, cy + 3, cx + 3 + 3, cy + 3);
				g.drawLine(cx + 4, cy + 4, cx + 4 + 1, cy + 4);
			}
		}
		if (cursor == 1)
		{
			g.drawString("Licensed & Distributed by", 88, 50, Graphics.HCENTER | Graphics.TOP);
			g.drawString("Northwind Studios", 88, 67, Graphics.HCENTER | Graphics.TOP);
			g.drawString("All rights reserved.", 88, 84, Graphics.HCENTER | Graphics.TOP);
			g.drawString("support@northwind.example", 88, 101, Graphics.HCENTER | Graphics.TOP);
			g.drawString("www.northwind.example", 88, 118, Graphics.HCENTER | Graphics.TOP);
			if (blinkTimer < 5)
			{
				int cx = 83;
				int cy = 195;
				g.drawLine(cx, cy + 4, cx + 9, cy + 4);
				g.drawLine(cx + 1, cy + 3, cx + 1 + 7, cy + 3);
				g.drawLine(cx + 2, cy + 2, cx + 2 + 5, cy + 2);
				g.drawLine(cx + 3, cy + 1, cx + 3 + 3, cy + 1);
				g.drawLine(cx + 4, cy, cx + 4 + 1, cy);
			}
		}
		g.setColor(highlightColor);
		g.drawString("Menu", 7, 185, Graphics.LEFT | Graphics.TOP);
	}
	public void initHighScores()
	{
		// Five entries sorted highest first, which checkHighScore relies on.
		highScoreNames = new String[]{"AAAA", "BBBB","CCCC", "DDDD","EEEE" };
		highScoreValues = new long[] { 2500, 2000, 1500, 1000, 500 };
	}
	public void resetHighScores()
	{
		// Defaults are set in memory before the store is deleted, so they hold even if the delete
		// throws.
		try
		{
			initHighScores();
			RecordStore.deleteRecordStore("scores");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Assumes the five entries are sorted highest first. At the first slot the score strictly
	 * beats, the entries from that slot down move one place lower, the last entry is dropped, and
	 * the slot index is kept in bestTime. Example: with 2500, 2000, 1500, 1000, 500 and a score of
	 * 1800 the slot is 1, so 2000, 1500 and 1000 move to slots 2 to 4 and 500 is lost. A tie does
	 * not displace an entry, and a score of 0 never enters.
	 */
	public byte checkHighScore()
	{
		// 0 = No high score
		// 1 = new high score
		for (byte i = 0;i < 5; i ++)
		{
			if (highScoreValues[i] < score)
			{
				if (score != 0)
				{
					for (byte j = 4;j > i; j --)
					{
						highScoreValues[j] = highScoreValues[j - 1];
						highScoreNames[j] = highScoreNames[j - 1];
					}
					bestTime = i;
					return 1;
				}
			}
		}
		return 0;
	}
	/**
	 * Only valid right after checkHighScore returned 1. Until this call fills it, the slot at
	 * bestTime still holds its old entry, which is now also copied one place lower.
	 */
	public void submitHighScore(String playerName)
	{
		highScoreNames[bestTime] = playerName;
		highScoreValues[bestTime] = score;
		saveScores();
	}
	/**
	 * Record 1 holds five name/score pairs (a UTF string, then a long), then the hints and sound
	 * bytes, then five key codes in the order key3, key1, key2, downKey, attackKey. Whatever
	 * writes record 1 must use the same order, or every later field is misread.
	 */
	public void loadHighScores()
	{
		RecordStore recordStore = null;
		ByteArrayInputStream bais = null;
		DataInputStream data = null;
		int recSize = 0;
		try
		{
			// Opening with create set turns a missing store into an empty one rather than an
			// error, so the defaults already in the arrays stay.
			recordStore = RecordStore.openRecordStore("scores",true);
			recSize = recordStore.getNumRecords();
			if(recSize > 0)
			{
				byte[]tempArray = recordStore.getRecord(1);
				if(tempArray!=null)
				{

					bais = new ByteArrayInputStream(tempArray);
					data = new DataInputStream(bais);
					// Writes into the existing arrays, so they must already be allocated, as
					// initHighScores does. A read that throws part way leaves the fields read so
					// far updated and the rest unchanged.
					for (byte i = 0;i < 5; i ++)
					{
						highScoreNames[i] = data.readUTF();
						highScoreValues[i] = data.readLong();
					}
					mode = data.readByte();
					musicOn = data.readByte();
					key3 = data.readInt();
					key1 = data.readInt();
					key2 = data.readInt();
					downKey = data.readInt();
					attackKey = data.readInt();
				}
				data.close();
				data = null;
				bais.close();
				bais = null;
			}
			recordStore.closeRecordStore();
		}
		catch(Exception e)
		{
			System.out.println("RecordStoreException i run(GetHighScore)"+e);
		}
	}
}
