package com.telmetra.android.model;

import java.util.List;

/**
 * A routing reply: its paths, each with the turn-by-turn instructions (distance in metres, time
 * in milliseconds).
 */
public class DrectionsInfo {

	private List<Path> paths;

	public List<Path> getPaths() {
		return paths;
	}

	public static class Path {
		private List<Instruction> instructions;

		public List<Instruction> getInstructions() {
			return instructions;
		}
	}

	public static class Instruction {
		private String text;
		private double distance;
		private int time;

		public String getText() {
			return text;
		}

		public double getDistance() {
			return distance;
		}

		public int getTime() {
			return time;
		}
	}
}
