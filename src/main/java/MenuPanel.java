/*
 * Animates sprites drifting down the screen in two overlapping waves. Each wave places count
 * sprites at random positions, and every paint draws them, sways them sideways by a table lookup
 * and moves them 2 pixels down. setState loads the sprite sheet, setTiming sizes the arrays and
 * starts wave one, and paint both advances and draws. Each wave lasts 250 paints and, at its
 * halfway point, starts the other wave while cycleIndex is below cycles. Phase 0 animates tiles
 * and stops and releases the sheet once cycleIndex reaches cycles; phase 1 draws tile 0 and runs
 * until dispose.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class MenuPanel
{

	private Random random;
    /**
     * 0 animates tiles and ends on its own, 1 draws a fixed tile, and any other value makes paint
     * draw nothing.
     */
    private byte phase;
    private byte cycles;
    /**
     * Raised once each time a wave starts the other one and once each time a wave ends; compared
     * against cycles.
     */
    private byte cycleIndex;
    SpriteSheet sprite;
    private boolean active;
    private int[] xOffsets;
    private int[] yPositions;
    
    /**
     * Each sprite's position in the sway table, read modulo its length and advanced by one every
     * paint.
     */
    private int[] angleIndex;
    private int count;
    /**
     * Paints left in wave one, counting down from 250; altTimer does the same for wave two.
     */
    private short timer;
    private byte[] frames;
    private int[] altX;
    private int[] altY;

    private int[] altAngle;
    private byte[] altFrames;

    private short altTimer;
    /**
     * Index 0 is wave one and index 1 is wave two.
     */
    private boolean[] wavePlaying;
    private byte[] sineTable = new byte[] {
            -21, -19, -17, -15, -13, -11, -9, -7, -5, -3, -1,
            0, 1, 3, 5, 7, 9, 11, 13,
            15, 17, 19, 21,
            21, 19, 17, 15, 13, 11, 9,
            7, 5, 3, 1, 0, -1, -3, -5,
            -7, -9, -11, -13, -15, -17, -19, -21
    };

    private int sineLength;

    public MenuPanel()
    {
        this.phase = 0;
        this.cycles = 0;
        this.cycleIndex = 0;
        this.sprite = null;
        this.active = true;
        this.timer = 250;
        this.wavePlaying = new boolean[2];
        this.altTimer = 250;
        this.random = new Random();
        this.sineLength = this.sineTable.length;
    }

    /**
     * Loads the sheet named by the decimal text of resIndex, only in phase 0 or 1 and only when no
     * sheet is held; typePack is not used.
     */
    public final void setState(byte typePack, int resIndex)
    {
        if (!((0 == this.phase) || (1 == this.phase)) || !(null == this.sprite)) {
            return;
        }
        this.sprite = (SpriteSheet)ResourceStore.acquire((byte)0, String.valueOf(resIndex), false);
    }

    /**
     * Example: totalTime 500 gives 4 cycles. Below 125 it gives 0, the alt arrays are never
     * allocated, and wave two never starts because cycleIndex < cycles never holds.
     */
    public final void setTiming(int count, int totalTime, boolean flag)
    {
        this.count = count;
        // each wave lasts 125 ticks before the next one starts
        this.cycles = (byte)(totalTime / 125);
        this.cycleIndex = 0;
        this.xOffsets = new int[this.count];
        this.yPositions = new int[this.count];
        this.angleIndex = new int[this.count];
        this.frames = new byte[this.count];
        if (this.cycles > 0) {
            this.altX = new int[this.count];
            this.altY = new int[this.count];
            this.altAngle = new int[this.count];
            this.altFrames = new byte[this.count];
        }
        this.initWaveOne();
        this.active = true;
    }

    private void initWaveOne()
    {
        this.wavePlaying[0] = true;
        this.timer = 250;
        for (int i = 0; i < this.count; i++) {
        	// Java's remainder keeps the sign, so x falls in -19..219 and y in -219..39.
        	xOffsets[i] = random.nextInt() % 120 + 100;
        	yPositions[i] = random.nextInt() % 130 - 90;
            // Called with timer at 250, this gives start angles 0..249.
            angleIndex[i] = GameUtil.abs(random.nextInt() % this.timer);
            // Frame 0 keeps a sprite on tile 0 in phase 0.
            frames[i] = (byte)GameUtil.abs(random.nextInt() % 5);
        }
    }

    private void initWaveTwo() {
        this.wavePlaying[1] = true;
        this.altTimer = 250;
        for (int i = 0; i < this.count; i++) {
        	altX[i] = random.nextInt() % 120 + 100;
        	altY[i] = random.nextInt() % 130 - 90;
            // Reached when timer is 125, so the start angles here fall in 0..124.
            altAngle[i] = GameUtil.abs(random.nextInt() % this.timer);
            altFrames[i] = (byte)GameUtil.abs(random.nextInt() % 5);
        }
    }

    public final void paint(Graphics g)
    {
    	if(this.phase == 0 && this.sprite != null && this.sprite.isLoaded() )
    	{
    		if(active)
    		{
		        for(int i = 0; i < this.count; i++)
		        {
		        	if(wavePlaying[0])
		        	{
			        	if(frames[i] == 0)	
				        	sprite.drawTile(g, 0, xOffsets[i] + sineTable[angleIndex[i]%sineLength] ,yPositions[i], frames[i]);
			        	else
			        	{
					        // Animated sprites switch between tiles 1 and 2 every two timer ticks.
					        if(timer % 4 < 2)
					        	sprite.drawTile(g, 1, xOffsets[i] + sineTable[angleIndex[i]%sineLength] ,yPositions[i], frames[i]);
					        else
					        	sprite.drawTile(g, 2, xOffsets[i] + sineTable[angleIndex[i]%sineLength] ,yPositions[i], frames[i]);
					        // Non-zero frames step 1 to 3 to 1 and 2 to 4 to 2, so they never
					        // return to 0.
					        frames[i] = (byte)(((frames[i] + 1 ) % 4 ) + 1);
			        	}
					    yPositions[i]+=2;
					    angleIndex[i] =  (short) GameUtil.abs(angleIndex[i] + 1);
		        	}
	        		    
				    if(wavePlaying[1])								
				    {
				    	if(altFrames[i] == 0)	
				        	sprite.drawTile(g, 0, altX[i] + sineTable[altAngle[i]%sineLength],altY[i], frames[i]);
				    	else
				    	{
							if(timer % 4 < 2)
								sprite.drawTile(g, 1, altX[i] + sineTable[altAngle[i]%sineLength],altY[i], frames[i]);
							else
								sprite.drawTile(g, 2, altX[i] + sineTable[altAngle[i]%sineLength],altY[i], frames[i]);
							altFrames[i] =  (byte)(((altFrames[i] + 1 ) % 4 ) + 1);
				    	}
					    altY[i] += 2;
					    
					    altAngle[i]  = (short) GameUtil.abs(altAngle[i] + 1);
				    }
				}	
					    
				// Example with cycles 4: wave one starts at cycleIndex 0, at timer 125 it starts
				// wave two (1), and wave one ends (2). At altTimer 125 wave two restarts wave one
				// (3), and then wave two ends (4).
				if(wavePlaying[0])
				{
					
					timer--;
					if(timer <= 0)
					{
						++cycleIndex;
						wavePlaying[0] = false;
					}
					else if(timer == 125 && ( cycleIndex < cycles ))
					{
						// start the next wave halfway through this one
						this.initWaveTwo();
						++cycleIndex;
					}
				}
				if(wavePlaying[1])
				{
					altTimer--;
					if(altTimer <= 0)
					{
						++cycleIndex;
						wavePlaying[1] = false;
						
					}else if(altTimer == 125 && ( cycleIndex < cycles ))
					{
						this.initWaveOne();
						++cycleIndex;
					}
				}
    		}
    		// Phase 0 ends the effect and releases the sheet at the first paint where cycleIndex
    		// reaches cycles, even if a wave is still on screen; with cycles 0 that is the first
    		// paint.
    		if(cycleIndex >= cycles)
    		{
    			this.active = false;
    			this.wavePlaying[0] = this.wavePlaying[1] = false;
    			
    			if(this.sprite != null)
    			{
    				ResourceStore.releaseHandle(sprite);
    			}
    			this.sprite = null;
    				
    		}
	    	return;
    	}

    	// Phase 1 has no end check, so it keeps the sheet until dispose.
    	if(this.phase == 1 && this.sprite != null && this.sprite.isLoaded() )
    	{
    		if(active)
    		{
		        for(int i = 0; i < this.count; i++)
		        {
		        	if(wavePlaying[0])
		        	{
		        		sprite.drawTile(g, 0, xOffsets[i] + sineTable[angleIndex[i]%sineLength] ,yPositions[i], frames[i]);
		        		yPositions[i]+=2;
					    angleIndex[i] =  (short) GameUtil.abs(angleIndex[i] + 1);
		        	}
	        		    
				    if(wavePlaying[1])								
				    {
				    	sprite.drawTile(g, 0, altX[i] + sineTable[altAngle[i]%sineLength],altY[i], frames[i]);
					    altY[i] += 2;
					    altAngle[i]  = (short) GameUtil.abs(altAngle[i] + 1);
				    }
				}	
					    
				if(wavePlaying[0])
				{
					
					timer--;
					if(timer <= 0)
					{
						++cycleIndex;
						wavePlaying[0] = false;
					}
					else if(timer == 125 && ( cycleIndex < cycles ))
					{
						this.initWaveTwo();
						++cycleIndex;
					}
				}
				if(wavePlaying[1])
				{
					altTimer--;
					if(altTimer <= 0)
					{
						++cycleIndex;
						wavePlaying[1] = false;
						return;
						
					}else if(altTimer == 125 && ( cycleIndex < cycles ))
					{
						this.initWaveOne();
						++cycleIndex;
					
					}
				}
    		}
		}
    }

    /**
     * Stops both waves and releases the sheet if one is held; paint then draws nothing until
     * setState loads a sheet and setTiming restarts the effect.
     */
    public final void dispose() {
        this.active = false;
        this.wavePlaying[0] = this.wavePlaying[1] = false;
        if (this.sprite != null) {
            ResourceStore.releaseHandle(this.sprite);
        }
        this.sprite = null;
    }

    /**
     * Takes effect on the next paint; setState only loads a sheet in phase 0 or 1.
     */
    public final void setStyle(byte phase) {
        this.phase = phase;
    }
}
