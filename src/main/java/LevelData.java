/**
 * Supplies the object layouts and dialogue text per level. The byte given to the constructor
 * becomes variant and picks between alternative layouts of one level.
 */
public class LevelData 
{  //Levels
	public byte variant;
	public LevelData(byte type) {
		variant = type;
	}
	/**
	 * Returns one row per object, or null in three cases: any level outside 1 to 6, level 1 with a
	 * variant other than 0 or 1, and levels 2 and 4 with a nonzero variant. The first value is a
	 * type id shared by rows with the same comment, such as 16 for each Drugged Trick. Row length
	 * depends on the type, and even one type can vary: type 6 rows have four values in levels 3
	 * and 5 but five in level 6, so never assume a fixed width.
	 */
	public short[][] getLevelLayout(byte level) {
		short[][] layout = null;
		
		// Variant 1 holds one background icon row at the same 386, 16 as a variant 0 icon, with
		// its fourth value 10 instead of 6.
		if(level==1) {
			if(variant == 0)
				{
				// Each group of three Webspinner rows shares its first four values. The rows
				// differ in the fifth value (0 to 2), the ninth and tenth pair, and the last value
				// (1, 2, 3).
				layout = new short[][] {
				
				{17,40,206,1, 1}, // Willow Player
				{7, 850,30, 0, 1}, // Man Tricks
				{19,570,26,0,0,0,1}, // Swing object
				{40,574,40,0,1,0}, // Rod that you swing on
				{8,600,108, 0, 1},  // Normal ground
				{8,660,168,0,1},  // Normal ground
				{14,700,224,0,1}, // Sliding down ground
				{18,814,80,0,2,1}, // Start of sky story
				{18,450,152,0,2,1}, // Start of sky story 2
				{26,810,18,1,0}, // Rising platform you can stand on
				{26,660,210,1,0}, // Rising platform you can stand on 2
				{5,336,24,6,0,0}, // Background icon (Deadly plant)
				{5,386,16,6,0,0}, // Background icon (Deadly plant)
				{16,600,48,4,30,10,0,0}, // Drugged Trick
				{16,664,48,4,30,10,0,0}, // Drugged Trick
				{16,752,184,4,30,10,1,0}, // Drugged Trick
				{16,376,192,4,30,10,0,0}, // Drugged Trick
				{16,520,192,4,30,10,0,0}, // Drugged Trick
				{10,630,60,4,0,0,80,48,640,60, 3,2,1}, // Webspinner
				{10,630,60,4,1,0,80,48,630,70, 3,2,2}, // Webspinner
				{10,630,60,4,2,0,80,48,650,65, 3,2,3}, // Webspinner
				{1,263,98, 0,79,100,0,0}, // Normal White Switch
				{1,100,226,0,79,100,0,0}, // Normal White Switch
				{1,200,170,0,79,100,0,0}, // Normal White Switch
				{10,860,170,0,1,0, 80,80,870,170, 3,2,1}, // Webspinner
				{10,860,170,0,0,0, 80,80,860,180, 3,2,2}, // Webspinner
				{10,860,170,0,2,0, 80,80,880,175, 3,2,3}, // Webspinner
			
			};
				}
		else if(variant ==1)
			layout = new short[][] { 
				{5, 386, 16, 10, 0, 0},
				
				
			};
		}

		else if(level ==2)
		{
			// Only variant 0 exists here; any other variant leaves layout null.
			if(variant==0)
			{
				layout = new short[][] {
					{17,278,158,1,1}, // Willow Player
					{7, 700,30, 0, 1}, // Man Tricks
					{19,274,218,0,0,0,1}, // Swing object
					{40,274,218,0,1,0}, // Rod that you swing on
					{9,220,28,0,1},  // Normal ground
					{8,400,45,0,1},  // Normal ground
					{8,560,170,0,1},  // Normal ground
					{9,780,80,0,1},  // Normal ground
					{26,940,197,0,0}, // Rising platform you can stand on
					{26,580,18,0,0}, // Rising platform you can stand on
					{18,830,200,0,2,1}, // Start of sky story
					{5,152,24,10,0,0}, // Background icon (Dungeon Bars)
					{5,320,16,9,0,0}, // Background icon (Floating Skulls)
					{5,824,16,9,0,0}, // Background icon (Floating Skulls)
					{5,872,16,7,0,0}, // Background icon (Floating Skull Alien)
					{5,920,16,9,0,0}, // Background icon (Floating Skulls)
					{4,855,30,0,20,20}, // Platform that you can stand on
					{4,855,60,4,20,20}, // Platform that you can stand on
					{4,903,30,12,20,20}, // Platform that you can stand on
					{4,903,60,16,20,20}, // Platform that you can stand on
					{16,176,104,4,30,10,0,0}, // Drugged Trick
					{16,864,176,4,30,10,0,0}, // Drugged Trick
					{2,315,226,0,65,100,0,0}, // Swaying Platform
					{2,240,90,40,65,80,0,0}, // Swaying Platform
					{13,462,224,0,50}, // Bubbles
					{13,536,224,0,50}, // Bubbles
					{15,354,144,4,0,1, 10,10,0}, // Swinging Skulls
					{15,488,144,4,0,8, 10,10,0}, // Swinging Skulls
					{21,612,75,0,0,1,0,30}, // Vertical Enlarger
					{10, 638,158,0,1,0, 80,80,870,150, 3,2,1}, // Webspinner
					{10, 638,158,0,0,0, 80,80,860,160, 3,2,2}, // Webspinner
					{10, 638,158,0,2,0, 80,80,880,155, 3,2,3}, // Webspinner
					
					
				};
				
			}
			
			
		}
		else if (level ==3) {
			
			// Any nonzero variant takes the short else layout.
			if(variant ==0) {
				
				layout = new short[][] {
						{17, 160,156,1,1},	//Player
						{7, 146,40,0,1},	//Man tricks
						{19,445,88,0,0,0,1},	//Swing object
						{40, 448,112,0,1,0},	//Rod
						{21, 804,210,0,0,1,4,11},		//enlarger
						{21, 804,154,0,0,1,4,84},		//enlarger
						{55, 900, 144, 8,0,0, 0},		//Eater
						{26, 800, 91, 0,0},		// Rising platform norm
						{26, 472, 210,0,0},		// Rising platform norm
							{25,216,178,0,0}, //falling platform (easy)
							{24,150,222,0,0}, // Falling platform (difficult)
						{9,858,40,0,1},  // Normal ground
						{8,990,100,0,1},  // Normal ground
						{8,264,164,0,1},  // Normal ground
						{12,600,38,0,1},  // Normal ground
						{5,200,8, 8,0,0},  // Background sword
						{6,75,110,0},  // Arrows pointing up
						{6, 92, 110,0},  // Arrows pointing up
						{6,553,242,0},  // Arrows pointing up
						{6, 583,242,0},  // Arrows pointing up
						{6,619,242,0},	// Arrows pointing up
						{6,655,242,0},	// Arrows pointing up
						{6,676,242,0},	//Arrows pointing up
						{3,230, 105, 40,71,80,0,0}, // Floating Platform norm
						{4,230,40,0,20,20}, //Platform
						{4,340,90,4,20,20}, //Platform
						{18,480,18,0,2,1}, // Start of sky story
						{13,500,104,0,50}, // Bubbles
						{13,590,104,20,50}, // Bubbles
						{15,400,144,4,0,8, 10,10,0}, // Swinging Skulls
						{12,515,212,0,1},  // Normal ground
						{2,175,225,0,65,80,0,0}, // Swaying Platform
						{16,840,64,4,30,10,0,0}, // Drugged Trick
						{23,670,60,30,0,0, 0}, //Rising fireball
						{2,680,105, 40,65,100,0,0}, // Swaying Platform
						{23,312,196,40,0,0, 0}, //Falling fireball
						{10,40,10,0,1,0, 110,64,40,10,3,2,1}, // Webspinner (east)
						{10,40,10,0,0,0, 110,64,50,12,3,2,2}, // Webspinner (southeast)
						{10,40,10,0,2,0, 110,64,60,15,3,2,3}, // Webspinner (south)
						
				};
				
			}
			else {
				// Repeats the background sword row of variant 0 exactly and adds one Rising
				// fireball row.
				layout = new short[][] {
	 					{5, 200, 8,8,0,0},
	 					{23,280,80,30,0,0, 0}, //Rising fireball
				};
				
			}
	 }
		else if(level == 4)
		{
			
			if(variant == 0)
			{
				layout = new short[][] {
					{17,176,78,1,1}, // Willow Player
					{7,896,214,0,1}, // Man Tricks
					{19,298,26,0,0,0,1}, // Swing object
					{40,298,36,0,1,0}, // Rod 
					{21, 282,197,0,0,1, 0,42}, // Vertical Shrink
					{21, 298,157,0,0,1, 0,81}, // Vertical Shrink 2
					{25,734,164,0,0}, // Falling platform (easy)
					{24,450,222,0,0}, // Falling platform (difficult)
					{26,710,34,0,0},  // Rising platform norm
					{26,720,210,0,0},  // Rising platform norm
					{12,260,230,0,1},  // Normal ground
					{3,750,50, 40,71,80,0,0}, // Floating Platform norm
					{9, 560,170,0,1},  // Normal ground
					{4,910,30,0,20,20}, //Platform
					{4,910,70,4,20,20}, //Platform
					{4,960,30,12,20,20},//Platform
					{4,960,70,16,20,20},//Platform
					{4, 328,82,16,20,20},//Platform
					{4,416,82,16,20,20}, //Platform
					{16,280,112,4,30,10,0,0}, // -D-  Trick
					{16,360,112,4,30,10,0,0}, // -D-  Trick
					{16,440,112,4,30,10,0,0},  // -D-  Trick
					{8,580,64,0,1},  // Normal ground
					{13,524,94,0,50}, // Bubbles
					{13,512,222,0,50}, // Bubbles
					{13,556,225,0,50}, // Bubbles
					{18,368,10,0,2,1}, // Start of sky story
					{23,660,180,24,0,0,0}, // Rising ball of fire
					{2,658,226,40, 65,100, 0,0}, //Swaying platform
					{15,820,200,4,0,1, 10,20,0}, // Swinging Skulls
					{1, 760, 162, 0, 79,100,0,0 }, // white switch
					{8, 940,190,0,1},  // Normal ground
					{3,440,178,40,71,100,0,0}, //Floating platform
					{10,136,192,0,1,0, 80,80,146,202, 3,2,1}, // Webspinner (east)
					{10,136,192,0,0,0, 80,80,136,192, 3,2,2}, // Webspinner (north)
					{10,136,192,0,2,0, 80,80,156,197, 3,2,3},	// Webspinner (south)
					
					
				};
			}
		}
		else if(level == 5)
		{
			// This layout has no type 17 player row; its first row is a Power Up.
			if(variant == 0) {
				
				// In the four type 28 rows the tenth value repeats the third (150, 145, 140, 155)
				// and the thirteenth counts 1 to 4.
				layout = new short[][] {
					{20, 50, 210,0, 109,125,0,11, }, //Power Up
					// Fish Tricks that will jump into the spikes
					{28,41,150,4,0,0, 140,90,120,150, 3,2,1,0,0,0},
					{28,41,145,4,0,0, 140,90,110,145, 3,2,2,0,0,0},
					{28,41,140,4,0,0, 140,90,125,140, 3,2,3,0,0,0},
					{28,41,155,4,0,0, 140,90,133,155, 3,2,4,0,0,0},
					{1, 742,164,0,79,30,0,0}, // white switch
					{15,238,72,4,0,8, 10,10,0}, // Swinging Skulls
					{24,292,28,0,0}, // Falling platform (difficult)
					{25, 310,94,0,0},	// Falling platform (easy)
					{12,238,36,0,1},  // Normal ground
					{24, 625,33,0,0}, // Falling platform (difficult)
					{25,910,46,0,0}, // Falling platform (easy)
					{2,342,92, 40,65,50, 0,0}, //Swaying platform
					{1,450,44,0,79,60,0,0 }, // white switch
					{8, 573,38,0,1}, // Normal ground
					{8, 400,170,0,1},  // Normal ground
					{9, 500,170,0,1},  // Normal ground
					{16, 528,56,4,30,10,0,0}, // Drugged Skip Trick
					{16,584,216,4,30,10,0,0}, // Drugged Skip Trick
					{21, 640,103,0,0,1,0,10}, //Vertical Shrinker
					{23, 700,56,56,0,0, 0}, //Rising fireball
					{18,745,191,0,2,1}, // Start of sky story
					{4, 540,165,0,20,20}, //Platform that spins
					{26, 580,85,0,0}, // Rising platform norm
					{26, 730,150,0,0}, // Rising platform norm
					{6,840, 246,0}, 
					{6, 876,246,0}, 
					{5, 176,8,6,0,0},
					{5, 352,144,8,0,0},
					{23, 330,172,48,16,0,0}, //Falling fireball
					{23,254,180,48,24,0,0}, //Falling fireball rising sequence
					{23,290,172,48,0,0, 0}, //Falling fireball
					{3,940,42, 40,71,60, 0,0 }, //Floating Platform
					{3,430,180, 40,71,40, 0,0 }, //Floating Platform
				};
			}
			else 
			{
				// Any nonzero variant gets just this one background row.
				layout = new short[][] {
						{5, 816,8,13,0,0},
						};
			}
		}
		else if(level == 6)  //Ice Level
		{
			
			// Level 6 ignores variant. Its player row uses type 27 instead of the 17 of other
			// levels.
			layout = new short[][] {
				
				{6, 130,232,0,0}, //Spikes on Ice
				{6,165,232,0,1}, //Spikes on Ice
				{6,200,232,0,0}, //Spikes on Ice
				{6,235,232,0,0}, //Spikes on Ice
				{6,252,232,0,0}, //Spikes on Ice

				{27,230,41,1,1}, // Ice player
				{8, 20,156,0, 1},  // Normal ground
				{8, 360,156,0, 1},  // Normal ground
				{12, 290,156,0, 1},  // Normal ground
				{9, 90,156,0, 1},  // Normal ground
				
			};

		}	
		
		
		return layout;
		
	}
	//Dialogue lines for the given level; '~' separates the lines of a message
	public String[] getLevelDialogues(byte level) {
		// Stays null for every level except 1, 2, 3 and 5.
		String[] dialogues=null;
		if(level==1) {
			// Every message has exactly three '~' terminators, so it splits into three lines; '~~'
			// pads a two-line message with an empty third. The array has no keys, so reordering
			// changes which index gives which message.
			dialogues = new String[] {
					"WILLOW: Use 0 to cycle~through weapons.~Press 5 to attack~",
					"WILLOW: Press 2 while~running to perform~a somersault jump~",
					"WILLOW: Press 4/6 to~swing, and 5 to~jump when on the rod~",
					"WILLOW: Holy water~will reveal the secret~of the cursed statue!~",
					"WILLOW: Part one of~the Magical key~~",
					"WILLOW: Time your~jumps for the~retractable platforms~",
					"WILLOW: Holy water!~Use it on the~cursed statue~",
					"WILLOW: This door~is locked!~Get the key~",
					"WILLOW: Get all four~parts to open the~Enchanted door~",
					"WILLOW: Press 5 to~save the game~~"
			};
		}

		else if(level == 2)
		{
			dialogues = new String[] {
					"WILLOW: Use the~stones to cross~the pit!~",
			};
		}
		else if(level == 3)
		{
			dialogues = new String[] {
					"WILLOW: Time your~jump for the~moving platform.~",
					"WILLOW: A switch~will unlock~this door.~",
					"WILLOW: Use the~cross-bow to~shoot the switch.~",
			};
		}
		else if(level == 5)
		{
			dialogues = new String[] {
					"WILLOW: Your attack~strength has~been doubled!~",

			};
		}
		return dialogues;
			
	}
	
	
}
