import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class GameScreen extends GameCanvas implements Runnable {

	public static boolean running;
	/**
	 * drawHelp has text and start positions for stages 1 to 6, and the intro moves to stage 7.
	 */
	public static byte stage = 1;
	public PlayerController game;
	public Director director;
	/**
	 * 99 means no hint, because updateDialog shows only commands below 50.
	 */
	public byte command = 99;
	public byte phase;
	public byte moveDir;
	public short energy;
	public byte tileSize = 8;
	public static short posX = 100;
	public static short posY;
	public static Image zheight;
	public static Image bannerImage;
	public static Image panelImage;
	public String[] labels;
	public int hintCount = 99;

	public void drawMainMenu(Graphics g) {
		String[] options = { 
			"Resume quest", "Start quest", "Help", 
			"Hall of Fame", "Settings", "About", 
			"Exit" 
		};
		g.setColor(0x0);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		// inputDelay grows by 10 per frame up to 50 and drives the highlight slide-in.
		if (inputDelay >= 50) {
			inputDelay = 50;
		} else inputDelay += 10;
		g.setColor(0x0);


		int startY = drawState == 0 ? 15 : 10;
		for (short i = 0; i < 210; i+= 3) {
				g.drawLine(i, 0, i, 208);
				g.drawLine(0, i, 176, i);
		}

		// drawState 1 hides "Resume quest" by starting at option 1. With drawState 0 the list
		// starts at y 15 instead of 10.
		for (byte i = drawState; i < options.length; i++) {
			if (drawFlag == i) {
				g.setColor(0xffffff);
			} else g.setColor(0xffffff);
			g.drawString(options[i], 88, startY + 23 * i, Graphics.TOP | Graphics.HCENTER);
		}
		
		g.setColor(0xffffff);
		// The two 65-wide bars start apart and slide together. At inputDelay 50 they span x 28 to
		// 93 and 83 to 148, overlapping around the centre at 88.
		g.fillRoundRect((this.getWidth() / 2) + inputDelay - 110, startY + 23 *  drawFlag, 65, 20, 5, 5);	
		g.fillRoundRect((this.getWidth() / 2) - 65 - inputDelay + 110, startY + 23 *  drawFlag, 65, 20, 5, 5);	
		// The selected label is redrawn in black only after the bars have met.
		if (inputDelay > 45) {
			g.setColor(0x0);
			g.drawString(options[drawFlag], 88, startY + 23 * drawFlag, Graphics.TOP | Graphics.HCENTER);
		}

		g.setColor(0xffffff);
		g.drawString("Select", 7, 185, Graphics.TOP | Graphics.LEFT);
	}

	public byte mode = 1;
	public byte[] activeFlags = { 1, 0, 0, 0 };
	public int textColor = 0xffffff;
	public int highlightColor = 0xffffff;
	public int backgroundColor = 0x0;
	public boolean continuing;

	public int bonusPoints;
	public byte cursor = 0;
	public short blinkTimer;
	public byte gameMode = 1;
	public byte bonus;
	public byte previousSelection;
	public byte lastDirection = 0;

	/**
	 * deathCount is the script clock. There are four pages, each with an upper block after
	 * 10/120/220/320 and a lower block after 50/150/250/350. The counter stops just past each
	 * page's second threshold, so only a change to deathCount outside this method moves to the
	 * next band.
	 */
	public void drawIntroScene(Graphics graphics) { 
		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setColor(highlightColor);
				
		graphics.setClip(3, 15, 34, 34);
		graphics.drawImage(bannerImage, -31, 15, 0x14);
		graphics.setClip(140, 99, 34, 34);
		graphics.drawImage(bannerImage, 140, 99, 0x14);
		graphics.setClip(0, 0, 176, 208);
		// "Skip" is shown only until the last page's lower block appears.
		if (deathCount < 350) {
			graphics.setColor(highlightColor);
			graphics.drawString("Skip", 7, 185, Graphics.TOP | Graphics.LEFT);
		}

		if (deathCount < 100) {
			if (deathCount > 10) {
				drawText(graphics, "Buffy!", 50, 15, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "Oz is missing.", 50, 32, Graphics.LEFT | Graphics.TOP);
			}
			if (deathCount > 50 ) {
				drawText(graphics, "Are you sure?", 5, 100, Graphics.LEFT | Graphics.TOP);		
				drawText(graphics, "Maybe he's just", 5, 117, Graphics.LEFT | Graphics.TOP);		
				drawText(graphics, "on one of his werewolf", 5, 134, Graphics.LEFT | Graphics.TOP);		
				drawText(graphics, "trips.", 5, 151, Graphics.LEFT | Graphics.TOP);		
	
				// blinkTimer runs from 0 to 10, and blinking items show while it is below 5, which
				// is 5 of every 11 increments.
				blinkTimer++;
				if (blinkTimer > 10) {
					blinkTimer = 0;
				}

				if (blinkTimer < 5) {
					graphics.drawString("Ok", 169, 185, Graphics.TOP | Graphics.RIGHT);
				}
			}
			else deathCount++;
		} else if (deathCount < 200) {
			if (deathCount > 120) {
				drawText(graphics, "No! Something is", 50, 15, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "wrong... Drusilla has", 50, 32, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "done something to", 50, 49, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "him, I just know it!", 50, 66, Graphics.LEFT | Graphics.TOP);
			}

			if (deathCount > 150) {
				drawText(graphics, "Drusilla?", 5, 100, Graphics.LEFT | Graphics.TOP);		
				drawText(graphics, "Oh, well...", 5, 117, Graphics.LEFT | Graphics.TOP);		
				drawText(graphics, "time to catch up with", 5, 134, Graphics.LEFT | Graphics.TOP);		
				drawText(graphics, "her. Where is she?", 5, 151, Graphics.LEFT | Graphics.TOP);		
	
				blinkTimer++;
				if (blinkTimer > 10) {
					blinkTimer = 0;
				}

				if (blinkTimer < 5) {
					graphics.drawString("Ok", 169, 185, Graphics.TOP | Graphics.RIGHT);
				}
			}
			else deathCount++;		

		} else if (deathCount < 300) {
			if (deathCount > 220) {
				drawText(graphics, "There is an old ", 50, 5, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "mansion on the ", 50, 22, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "outskirts of", 50, 39, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "Sunnydale. I sense a great ", 5, 56, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "evil there. Oz is there too!", 5, 73, Graphics.LEFT | Graphics.TOP);		
			}
				if (deathCount > 250 ) {
					drawText(graphics, "Old mansion... probably", 5, 108, Graphics.LEFT | Graphics.TOP);		
					drawText(graphics, "not in very good shape", 5, 125, Graphics.LEFT | Graphics.TOP);		
					drawText(graphics, "I thought Drusilla would have", 5, 142, Graphics.LEFT | Graphics.TOP);		
					drawText(graphics, "had better taste!.", 5, 159, Graphics.LEFT | Graphics.TOP);		
		
					blinkTimer++;
					if (blinkTimer > 10) {
						blinkTimer = 0;
					}

					if (blinkTimer < 5) {
						graphics.drawString("Ok", 169, 185, Graphics.TOP | Graphics.RIGHT);
					}
				}
			else deathCount++;		
		
		} else if (deathCount < 400) {
			if (deathCount > 320 ) {
				drawText(graphics, "I'll guide you", 50, 5, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "through your ", 50, 22, Graphics.LEFT | Graphics.TOP);
				drawText(graphics, "journey. Be careful... ", 50, 39, Graphics.LEFT | Graphics.TOP);
			}
			if (deathCount > 350 ) {
				drawText(graphics, "Let's kick some", 5, 100, Graphics.LEFT | Graphics.TOP);		
				drawText(graphics, "demon-butt!", 5, 117, Graphics.LEFT | Graphics.TOP);		

				blinkTimer++;
				if (blinkTimer > 10) {
					blinkTimer = 0;
				}

				if (blinkTimer < 5) {
					graphics.drawString("Ok", 169, 185, Graphics.TOP | Graphics.RIGHT);
				}
			}
			else deathCount++;		
		
		} else {
			// At 400 or more the level is reset, the stage switches to 7 and loading starts. The
			// return skips the rest of the frame.
			resetLevel();
			stage = 7;
			director.stopAll();
			gameMode = 99;
			startLoadThread((byte) 7, (byte) 116);
			return;
		}
		
	}

	/**
	 * The last argument is passed to drawString as the anchor.
	 */
	public static void drawText(Graphics graphics, String text, int x, int y, int y2) {
		graphics.drawString(text, x, y, y2);

	}


	/**
	 * This only runs in mode 1. A command below 50 selects labels[command], and 99, its starting
	 * value, shows nothing.
	 */
	public void updateDialog(Graphics graphics) {
		if (mode == 1) {
			try {
				if (command < 50 && labels[command] != "") {		
					// A new hint clears the previous label and restarts its timers. hintCount
					// starts at 99, so this first clear can index past labels, and the catch
					// ignores that.
					if (hintCount != command) {
						try { labels[hintCount] = "";
						} catch (Exception e) {} 
						hintCount = command;
						lastDirection = 0;
						// When the player is near the top of the screen (posY + offsetY under
						// 100), the bubble goes at the bottom; otherwise it goes at the top.
						if (posY + game.offsetY < 100) {
							rodIndex = 1;
						} else rodIndex = 0;
						jumpFlag = 1;
						hitFlag = 0;
					}
					drawSpeech(labels[command], graphics);
					// The post-increment compares the old value, so the bubble starts sliding out
					// on the 32nd frame of a hint.
					if (lastDirection++ > 30) {
						jumpFlag = 0;
						hitFlag = 36;
					}
					// At frame 50 the label is cleared. Hint 10 is chained into 11 here as well.
					if (lastDirection == 50) {
						try { labels[hintCount] = "";
							if (command == 10) {
								command = 11;
								rodIndex = 1;
								jumpFlag = 1;
								hitFlag = 0;
							}
						} catch (Exception e) {} 
					}
				}
			} catch (Exception e) {}
		}
	}

	public byte drawState = 1;
	public byte flag;
	public int deathCount;


	/**
	 * Here deathCount is a loading counter. It climbs to 112, starting the load at 10 and placing
	 * the player at 110. On other frames there is a 50 ms sleep, which paces the bar.
	 */
	public void drawHelp(Graphics graphics) {
		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setColor(textColor);
		graphics.setClip(71, 15, 34, 34);
		graphics.drawImage(bannerImage, 37, 15, 0x14);
		graphics.setClip(0, 0, 176, 208);
		graphics.setColor(textColor);

		if (stage == 1) {
			if (cursor == 0) {
				graphics.drawString("Be prepared to defend", 88, 60, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("yourself against Zombies", 88, 80, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("and Bats, while avoiding", 88, 100, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("slicing blades and spikes.", 88, 120, Graphics.TOP | Graphics.HCENTER);		
			} else if (cursor == 1) {
				graphics.drawString("Keep an eye out for the", 88, 60, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("cursed statue. It holds", 88, 80, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("a mystery.", 88, 100, Graphics.TOP | Graphics.HCENTER);		
			}
		} else if (stage == 2) {
			if (cursor == 0) {
				graphics.drawString("Familiars are tougher to", 88, 60, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("beat than Zombies.", 88, 80, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("Watch out for maces,", 88, 100, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("spiked poles and stompers.", 88, 120, Graphics.TOP | Graphics.HCENTER);		
			} else if (cursor == 1) {
				graphics.drawString("They will hurt... a lot!", 88, 60, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("Find the second part of", 88, 80, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("the Magical key.", 88, 100, Graphics.TOP | Graphics.HCENTER);		
			}
		} else if (stage == 3) {
			graphics.drawString("Beware of the", 88, 60, Graphics.TOP | Graphics.HCENTER);		
			graphics.drawString("Vampire's fangs!", 88, 80, Graphics.TOP | Graphics.HCENTER);		
			graphics.drawString("Find the third part of", 88, 100, Graphics.TOP | Graphics.HCENTER);		
			graphics.drawString("the Magical key.", 88, 120, Graphics.TOP | Graphics.HCENTER);		
		} else if (stage == 4) {
			if (cursor == 0) {
				graphics.drawString("You are getting closer to", 88, 60, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("Oz. Drusilla will be ", 88, 80, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("close by...", 88, 100, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("Be careful!", 88, 120, Graphics.TOP | Graphics.HCENTER);		
			} else if (cursor == 1) {
				graphics.drawString("Find the last part of", 88, 60, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("the Magical key.", 88, 80, Graphics.TOP | Graphics.HCENTER);		
			}
		} else if (stage == 5) {
			graphics.drawString("Use the Magical key to", 88, 60, Graphics.TOP | Graphics.HCENTER);		
			graphics.drawString("open the Enchanted door.", 88, 80, Graphics.TOP | Graphics.HCENTER);		
			graphics.drawString("Great power lies within!", 88, 100, Graphics.TOP | Graphics.HCENTER);		
			graphics.drawString("Defeat Drusilla to free Oz.", 88, 120, Graphics.TOP | Graphics.HCENTER);		
		} else if (stage == 6) {
				graphics.drawString("Use the magic potion to", 88, 60, Graphics.TOP | Graphics.HCENTER);		
				graphics.drawString("double your strength.", 88, 80, Graphics.TOP | Graphics.HCENTER);		
		}


				blinkTimer++;
				if (blinkTimer > 10) {
					blinkTimer = 0;
				}
		// cursor 0 draws a downward arrow whose rows narrow from 10 to 2 pixels, and cursor 1
		// draws the same arrow flipped upward.
		if (cursor == 0) {
			if (blinkTimer < 5) {
					int y = 195;
					int x = 83;
					graphics.drawLine(x, y, x + 2 + 7, y);
					graphics.drawLine(x + 1, y + 1, x + 1 + 7, y + 1);
					graphics.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
					graphics.drawLine(x + 3, y + 3, x + 3 + 3, y + 3);
					graphics.drawLine(x + 4, y + 4, x + 4 + 1, y + 4);
			}
		} else if (cursor == 1) {
			if (blinkTimer < 5) {
					int y = 195;
					int x = 83;
					graphics.drawLine(x, y + 4, x + 2 + 7, y + 4);
					graphics.drawLine(x + 1, y + 3, x + 1 + 7, y + 3);
					graphics.drawLine(x + 2, y + 2, x + 2 + 5, y + 2);
					graphics.drawLine(x + 3, y + 1, x + 3 + 3, y + 1);
					graphics.drawLine(x + 4, y + 0, x + 4 + 1, y + 0);
			}
		}
		graphics.setColor(highlightColor);
		// "Ok" appears only after the player has been placed (past 109). This block advances
		// blinkTimer a second time in the same frame.
		if (deathCount > 109) {
			blinkTimer++;
			if (blinkTimer > 10) {
				blinkTimer = 0;
			}
	
			if (blinkTimer < 5) {
				graphics.drawString("Ok", 7, 185, Graphics.TOP | Graphics.LEFT);
			}
		}
		graphics.setColor(0xffffff);
		for (int i = 0; i < 11; i++) {
			graphics.fillRect(60 + (i * 5), 153, 4, 8);
		}
		graphics.setColor(255, 0, 0);
		// Red cells fill the 11-cell bar at one per 10 counts. For example, deathCount 57 shows 5
		// cells, and 110 or more shows all 11.
		for (int i = 0; i < (deathCount / 10); i++) {
			graphics.fillRect(60 + (i * 5), 153, 4, 8);
		}
		
		if (deathCount < 112) {
				deathCount++;
		}

		// Frame 10 starts loading the stage with code 13 and parks the player at a temporary
		// position until frame 110.
		if (deathCount == 10) {
			startLoadThread(stage, (byte) 13);
			game.offsetX = 10; posX = 30; game.offsetY = 10; posY = 10; 
		} else if (deathCount == 110) {

			// When continuing, the saved state is restored; otherwise each stage gets a fixed
			// start position. Stages outside 1 to 6 keep the values set at frame 10.
			if (continuing) {
				 game.restoreState();
			} else {
				switch(stage) {
					case 1: 
						game.offsetX = 30; posX = 0; game.offsetY = 120; posY = 8;
						break;
					case 2:
						game.offsetX = 30; posX = 0; game.offsetY = 70; posY = -16; 
						break;
					case 3:
						game.offsetX = 30; posX = 750; game.offsetY = 80; posY =  -32;
						game.facing = 4;
						break;
					case 4:
						game.offsetX = 144; posX = 1856; game.offsetY = 70; posY = 81;
						game.facing = 4;
						break;
					case 5:
						game.offsetX = 24; posX = 0; game.offsetY = 120; posY = 104;
						break;
					case 6:
						game.offsetX = 50; posX = 0; game.offsetY = 120; posY = -48;
						break;
				}}
		} else {
			try { Thread.sleep(50); } catch (Exception e) {}
		}	
	}


	public void drawResumeMenu(Graphics graphics) {
		graphics.setColor(backgroundColor);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		String[] opt = { "Resume quest", "Start quest" };
		graphics.setColor(textColor);
		for (byte i = 0; i < 2; i++) {
			// Only the option at confirmFlag blinks, and the other is drawn steadily.
			if (i == this.confirmFlag) {
				graphics.setColor(highlightColor);
			} else graphics.setColor(textColor);
			if (i == this.confirmFlag) {		
				blinkTimer++;
				if (blinkTimer > 10) {
					blinkTimer = 0;
				}

				if (blinkTimer < 5) {
					graphics.drawString(opt[i], 88, 50 + i * 17, Graphics.TOP | Graphics.HCENTER);
				}
			} else graphics.drawString(opt[i], 88, 50 + i * 17, Graphics.TOP | Graphics.HCENTER);
		}
		
		graphics.setColor(highlightColor);
		graphics.drawString("Select", 7, 185, Graphics.TOP | Graphics.LEFT);
		graphics.drawString("Menu", 169, 185, Graphics.TOP | Graphics.RIGHT);
	
	}
	

	// Draws a speech bubble; '~' separates up to three lines of text
	public void drawSpeech(String str, Graphics graphic) {
		graphic.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		byte length = 0;
		int index = 0;

		int textColor = 0; 
		// rodIndex 1 draws the bubble at the bottom and rodIndex 0 draws it at the top. At the
		// bottom, index is 147, so a single line sits at y 147 - 36 + 23 = 134 when fully shown
		// (hitFlag 36) and at 170 when hidden.
		if (rodIndex == 1) {
			index = 98 + 49 + 0; 
			graphic.setColor(highlightColor);
			button: {		
				// With no '~' the text is one line, and with one '~' it is two. With more, the
				// text before the first '~' and after the last forms lines one and three, and
				// everything between becomes line two.
				int opt = str.indexOf('~');
				if (opt == -1) {
					graphic.setClip(0, 128 + (36 - hitFlag) - 20 + 14  + 5, 34, 34);
					// A clip 34 wide with the image drawn at x -34 shows only the image's pixels
					// 34 to 67.
					graphic.drawImage(bannerImage, -34, 128 + (36 - hitFlag) - 20 + 14 + 4, 20);
					graphic.setClip(0, 0, 176, 208);
					graphic.drawString(str, 106, (index - hitFlag) + 13 + 10, Graphics.TOP | Graphics.HCENTER);
					break button;
				} else if (opt == str.lastIndexOf('~')) {
					graphic.setClip(0, 128 + (36 - hitFlag) - 10  + 5, 34, 34);
					graphic.drawImage(bannerImage, -34, 128 + (36 - hitFlag) - 10 + 5, 20);
					graphic.setClip(0, 0, 176, 208);
					graphic.drawString(str.substring(0, opt), 106, (index - hitFlag) + 13, Graphics.TOP | Graphics.HCENTER);
					graphic.drawString(str.substring(opt + 1), 106, (index - hitFlag) + 13 + 17, Graphics.TOP | Graphics.HCENTER);
					break button;
				} else {
					graphic.setClip(0, 128 + (36 - hitFlag) - 15, 34, 34);
					graphic.drawImage(bannerImage, -34, 128 + (36 - hitFlag) - 15, 20);
					graphic.setClip(0, 0, 176, 208);
					graphic.drawString(str.substring(0, opt), 106, (index - hitFlag) - 4, Graphics.TOP | Graphics.HCENTER);
					graphic.drawString(str.substring(opt + 1, str.lastIndexOf('~')), 106, (index - hitFlag) + 13, Graphics.TOP | Graphics.HCENTER);
					graphic.drawString(str.substring(str.lastIndexOf('~') + 1), 106, (index - hitFlag) + 13 + 17, Graphics.TOP | Graphics.HCENTER);
					break button;
				}
			}
		} else {
			// For the top bubble, index is -30, so a single line sits at -30 + 36 + 7 = 13 when
			// fully shown and above the screen when hitFlag is 0.
			index = 128 - 128 - 30 + 0;
			graphic.setColor(highlightColor);

			button_: {
				// This local textColor holds the position of the first '~' and hides the field of
				// the same name, which is left unchanged.
				textColor = str.indexOf('~');
				if (textColor == -1) {
					graphic.setClip(0, hitFlag - 36 + 5, 34, 34);
					graphic.drawImage(bannerImage, -34, hitFlag - 36 + 5, 20);
					graphic.setClip(0, 0, 176, 208);
					graphic.drawString(str, 106, index + hitFlag + 7, Graphics.TOP | Graphics.HCENTER);
					break button_;
				} else if (textColor == str.lastIndexOf('~')) {
					graphic.setClip(0, hitFlag - 36 + 5, 34, 34);
					graphic.drawImage(bannerImage, -34, hitFlag - 36 + 5, 20);
					graphic.setClip(0, 0, 176, 208);
					graphic.drawString(str.substring(0, textColor), 106, index + hitFlag - 4, Graphics.TOP | Graphics.HCENTER);
					graphic.drawString(str.substring(textColor + 1), 106, index + hitFlag + 13, Graphics.TOP | Graphics.HCENTER);
					break button_;
				} else {
					graphic.setClip(0, hitFlag - 36 + 12, 34, 34);
					graphic.drawImage(bannerImage, -34, hitFlag - 36 + 12, 20);
					graphic.setClip(0, 0, 176, 208);
					graphic.drawString(str.substring(0, textColor), 106, index + hitFlag - 4, Graphics.TOP | Graphics.HCENTER);
					graphic.drawString(str.substring(textColor + 1, str.lastIndexOf('~')), 106, index + hitFlag + 13, Graphics.TOP | Graphics.HCENTER);
					graphic.drawString(str.substring(str.lastIndexOf('~') + 1), 106, index + hitFlag + 13 + 17, Graphics.TOP | Graphics.HCENTER);
					break button_;
				}
			}
		}

		// This leaves the bold font selected once the bubble text is drawn.
		graphic.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
		// hitFlag moves 2 per frame between 0 and 36, so a bubble takes 18 frames to slide fully
		// in or out. When a bubble for command 10 has slid out, hint 11 starts right away instead
		// of the label being cleared, which chains the two hints.
		if (jumpFlag == 1) {
			if (hitFlag < 36)
				hitFlag  = (byte) (hitFlag + 2);
		} else if (jumpFlag == 0) {
			if (hitFlag > 0)
				hitFlag = (byte) (hitFlag - 2);
			else {
				if (command == 10) {
					command = 11;
					rodIndex = 1;
					jumpFlag = 1;
					hitFlag = 0;
				} else labels[command] = "";
			}
		}
	}

	// Moves to the next enabled slot after the current one, wrapping around
	public void advanceSelection() {
		byte optLocation = 0;
		previousSelection = bonus;
		// Slot 3 wraps around to slot 0.
		if (bonus != 3) {
			optLocation = (byte) (bonus + 1);
		}
		// Only the three slots after the current one are tried. If none has activeFlags 1, bonus
		// keeps its value, though previousSelection is still updated.
		for (byte i = 0; i <= 2; i++) {
			if (activeFlags[optLocation] == 1) {
				bonus = optLocation;
				break;
			}
			if (optLocation >= 3) {
				optLocation = 0;
			} else optLocation++;
		}

	}
	public byte hitFlag;
	public byte jumpFlag;
	public byte rodIndex;
	public byte confirmFlag = 0;
	public byte drawFlag = 1;
	public short inputDelay = 0;


}
