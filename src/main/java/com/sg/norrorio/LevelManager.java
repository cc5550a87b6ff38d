package com.sg.norrorio;

import java.util.Random;

/**
 * Static state lasts only for the process; Level persists blueLevel itself.
 */
public class LevelManager {
	
	/**
	 * Shared by Game to pick endless-mode rows.
	 */
	public static Random random = new Random();
	
	private static int currentLevel = 0;
	private static int blueLevel = 0;
	
	private static int currentMode = 0;
	
	private static int result = 0;
	
	public static void setCurrentLevel(int level) {
		currentLevel = level;
	}
	
	public static int getCurrentLevel() {
		return currentLevel;
	}
	
	/**
	 * Values of 20 or more are ignored, keeping blueLevel a valid index into Level's 20 buttons.
	 */
	public static void setBlueLevel(int level) {
		if (level < 20)
			blueLevel = level;
	}
	
	public static int getBlueLevel() {
		return blueLevel;
	}
	
	// current mode is of the value of 0 (classical) or 1 (endless)
	public static void setCurrentMode(int mode) {
		currentMode = mode;
	}
	
	public static int getCurrentMode() {
		return currentMode;
	}
	
	// result is of the value of 0 (failed) or 1 (completed)
	public static void setResult(int value) {
		result = value;
	}
	
	public static int getResult() {
		return result;
	}
}
