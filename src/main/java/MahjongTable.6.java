import java.util.Vector;

public final class MahjongTable {
	byte mode = 0;
	int selectedIndex = -1;
	static int activeIndex;
	public static boolean debugMode;
	static int animFrame3;
	int counter;
	
	private static int sumCounts(int[] counts) {
		int total = 0;
		for (int i = 0; i < counts.length; i++) {
			total += counts[i];
		}
		return total;
	}

	/**
	 * Returns a tile index 0..33: man 0-8, pin 9-17, sou 18-26, honors 27-33. An isolated honor
	 * beats an isolated suited tile, which beats the leftover search.
	 */
	private int findWaitingTile(int[] man, int[] pin, int[] sou, int[] honors) {
		for (int i = 0; i < honors.length; i++) {
			if (honors[i] == 1) {
				return i + 27;
			}
		}
		// a single suited tile with no neighbour within two steps
		for (int i = 0; i < man.length; i++) {
			if (man[i] == 1) {
				// The bounds tests come first so neighbours outside 0..8 count as absent; at i = 8
				// only indices 7 and 6 are read.
				if ((i < 1 || man[i-1] == 0) && (i < 2 || man[i-2] == 0) && (i > 7 || man[i+1] == 0) && (i > 6 || man[i+2] == 0)) {
					return i;
				}
			}
			if (pin[i] == 1) {
				if ((i < 1 || pin[i-1] == 0) && (i < 2 || pin[i-2] == 0) && (i > 7 || pin[i+1] == 0) && (i > 6 || pin[i+2] == 0)) {
					return i + 9;
				}
			}
			if (sou[i] == 1) {
				if ((i < 1 || sou[i-1] == 0) && (i < 2 || sou[i-2] == 0) && (i > 7 || sou[i+1] == 0) && (i > 6 || sou[i+2] == 0)) {
					return i + 18;
				}
			}
		}	
		// Copies are needed because calcShanten consumes the counts it is given.
		int[] manCopy = new int[man.length];
		int[]pinCopy = new int[pin.length];
		int[] souCopy = new int[sou.length];
		int[] honorsCopy = new int[honors.length];
		for (int i = 0; i < honorsCopy.length; i++) {
			honorsCopy[i] = honors[i];
		}
		for (int i = 0; i < man.length; i++) {
			manCopy[i] = man[i];
			pinCopy[i] = pin[i];
			souCopy[i] = sou[i];
		}
		canWin = false;
		// Reset before each suit, since calcShanten only records leftovers smaller than
		// maxHandSize.
		maxHandSize = 14;
		bestTile = -1;
		calcShanten(honorsCopy);
		if (bestTile >= 0) {
			return bestTile + 27;
		}
		maxHandSize = 14;
		bestTile = -1;
		calcShanten(manCopy);
		if (bestTile >= 0) {
			return bestTile;
		}
		maxHandSize = 14;
		bestTile = -1;
		calcShanten(pinCopy);
		if (bestTile >= 0) {
			return bestTile + 9;
		}
		maxHandSize = 14;
		bestTile = -1;
		calcShanten(souCopy);
		if (bestTile >= 0) {
			return bestTile + 18;
		}
		return 0;
	}
	
	private static Vector pendingJobs;
	
	private static int jobsRun;
	
	private static void processJobs() {
		for (int i = 0; i < pendingJobs.size(); i++) {
			int[] job = (int[]) pendingJobs.elementAt(i);
			byte[] pattern = null;
			switch (job[3]) {
			case 0:
				pattern = new byte[] {0,1,2,3,4,5,6,7,8,9};
				showTile(pattern[job[2]], 20);
				break;
			case 1:
				pattern = new byte[] {0,1,2,3,4,5,6,7,8,9};
				showTile(pattern[job[2]], 16);
				break;
			case 2:
				byte[][] bBuffer = new byte[][]{
					{0,0,50,53},
					{0,0,50,53},
					{0,0,50,53},
				};
				pattern = new byte[]{0,1,2,2,2,2,2,2,2,2};
				byte[] var = new byte[] {0,8,8,8,16,16,16,32,32,32};
				break;
			case 3:
				pattern = new byte[] {0,1,2,3,4,5,6,7,8,9};
				showTile(pattern[job[2]], 17);
				break;
			case 4:
				bBuffer = new byte[][]{
					{0,0,54,48},
					{0,0,54,48},
					{0,0,54,48}
				};
				pattern = new byte[]{0,1,2,2,2,2,2,2,2,2};
				var = new byte[] {0,8,8,8,16,16,16,32,32,32};
				break;				
			case 5:
				pattern = new byte[] {0,1,2,3,4,5,6,7,8,9};
				showTile(pattern[job[2]], 18);
				break;
			case 6:
				bBuffer = new byte[][]{
					{0,0,50,52},
					{0,0,50,52},
					{0,0,50,52}
				};
				pattern = new byte[]{0,1,2,2,2,2,2,2,2,2};
				var = new byte[] {0,8,8,8,16,16,16,32,32,32};
				break;				
			case 7:
				bBuffer = new byte[][]{
					{0,0,46,53},
					{0,0,46,53},
					{0,0,46,53},
					{0,0,46,53}
				};
				pattern = new byte[]{0,1,2,2,2,2,2,2,2,2};
				var = new byte[] {0,8,8,8,16,16,16,32,32,32};
				break;
			case 8:
				pattern = new byte[] {0,1,2,3,4,5,6,7,8,9};
				showTile(pattern[job[2]], 19);
				break;
			case 9:
				bBuffer = new byte[][]{
					{0,13,17,18},
					{17,9,28,26},
					{45,2,40,40},
					{86,0,42,44}
				};
				pattern = new byte[]{0,1,2,3,4,5,6,7,8,9};
				showTile(pattern[job[2]], 21);
				break;
			case 10:
				bBuffer = new byte[][]{
					{0,0,49,55},
					{0,0,49,55},
					{0,0,49,55}
				};
				pattern = new byte[]{0,1,2,2,2,2,2,2,2,2};
				var = new byte[] {0,8,8,8,16,16,16,32,32,32};
				break;
			case 11:
				bBuffer = new byte[][]{
					{0,0,53,44},
					{54,0,53,46},
					{0,44,36,26},
					{41,46,39,26},
					{0,73,41,26},
					{41,73,39,26}
				};
				pattern = new byte[]{0,0,0,1,1,1,2,2,2,3,3,3};
				break;
			case 12:
				byte[] aBuffer = new byte[]{
					0,1,2,3,4,5
				};
				pattern = aBuffer;
				aBuffer = new byte[]{
					5,4,3,2,1,0
				};
				break;
			default:
				break;
			}
			job[2]++;
			// A job ends once its frame count reaches the length of its type's pattern.
			if (job[2] == pattern.length) {
				// i-- revisits the slot the next job shifts into after the removal.
				pendingJobs.removeElementAt(i--);
			}
			jobsRun++;
		}
	}
	
	private static void showTile(int index, int x) {
		// The index is scaled by 80, so frame 3 passes 240.
		Effects.spawn(x, 120, 160, index*80, 0, 80, 60, 3, (byte) 0, 300);
	}
	
	private static void addJob(int input1, int input2, int input3, int input4, int input5) {
		// Layout is {input1, input2, frame, type, 0, 0xFFFFFF, input5}; the frame starts at 0 and
		// processJobs advances it once per call.
		pendingJobs.addElement(new int[]{input1, input2, 0, input3, 0, 0xFFFFFF, input5});
	}

	byte currentPlayer2;
	
	private boolean active;


	private int maxHandSize;
	private int bestTile;
	
	/**
	 * Strips pairs, runs and sets from one suit's counts, undoing a removal only when the rest
	 * does not clear to zero. The smallest nonzero leftover below maxHandSize is kept, with
	 * bestTile as the highest kind still held. Tiles is changed in place and canWin is read, so
	 * callers pass copies.
	 */
	private int calcShanten(int[] tiles) {
		// Seven kinds means the honor row, which has no runs, so only sets and a single pair are
		// taken.
		if (tiles.length == 7) {
			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i] == 3 || tiles[i] == 4) {
					tiles[i] = 0;
					calcShanten(tiles);
				}
				if (tiles[i] == 2 && !canWin) {
					tiles[i] = 0;
					canWin= true;
					calcShanten(tiles);
				}
			}
		} else {
			for (int i = 0; i < tiles.length; i++) {
				int str;
				// canWin marks that the one pair is used, so no second pair is taken on this path.
				if (!canWin && tiles[i] >= 2) {
					tiles[i] -= 2;
					canWin = true;
					if ((str = calcShanten(tiles))!= 0) {
						tiles[i] += 2;
						canWin = false;
					}
				}
				// i < 7 keeps i+2 inside the nine kinds; the last run starts at index 6.
				if (tiles[i] != 0 && i < 7 && tiles[i+1] != 0 && tiles[i+2] != 0) {
					tiles[i]--;
					tiles[i+1]--;
					tiles[i+2]--;
					if ((str = calcShanten(tiles)) != 0) {
						tiles[i]++;
						tiles[i+1]++;
						tiles[i+2]++;
					}
				}
				if (tiles[i] == 3 || tiles[i] == 4) {
					int check = tiles[i];
					tiles[i] = 0;
					if ((str = calcShanten(tiles)) != 0) {
						tiles[i]++;
						tiles[i] = check;
					}
				}
			}
		}
		int sum = 0;
		for (int i = 0; i < tiles.length; i++) {
			sum += tiles[i];
		}
		if (sum != 0 && sum < maxHandSize) {
			maxHandSize = sum;
			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i] > 0) {
					bestTile = i;
				}	
			}
			return sum;
		}	
		return sum;
	}
	
	private boolean canWin;
	private Vector candidates;
	private int candidateTile;
	private int focusTile;
	
	// tries every one of the 34 tile kinds as the added tile
	private void collectWaitingTiles(int[] man, int[] pin, int[] sou, int[] honors) {
		int[] manCopy = new int[man.length];
		int[] pinCopy = new int[pin.length];
		int[] souCopy = new int[sou.length];
		int[] honorsCopy = new int[honors.length];
		for (int i = 0; i < honors.length; i++) {
			honorsCopy[i] = honors[i];
		}
		// sou.length bounds all three suits, so they must share a length.
		for (int i = 0; i < sou.length; i++) {
			manCopy[i] = man[i];
			pinCopy[i] = pin[i];
			souCopy[i] = sou[i];
		}
		for (int i = 0; i < 34; i++) {
			if (i < 9) {
					// A kind already held four times has no copy left to add.
					if (manCopy[i] == 4) {
						continue;
					}
					manCopy[i]++;
			} else if (i < 18) {
				if (pinCopy[i-9] == 4) {
					continue;
			} 
			pinCopy[i-9]++;	
		} else if (i < 27) {
				if (souCopy[i-18] == 4) {
					continue;
				}
				souCopy[i-18]++;
			}	else {
				if (honorsCopy[i-27] == 4) {
					continue;
				}
				honorsCopy[i-27]++;
			}
			if (isCompleteHand(manCopy, pinCopy, souCopy, honorsCopy)) {
				focusTile = i;
				candidates.addElement(new int[]{candidateTile, focusTile});
			}
			// Restored from the originals so each trial adds exactly one tile.
			for (int j = 0; j < honors.length; j++) {
				honorsCopy[j] = honors[j];
			}
			for (int j = 0; j < sou.length; j++) {
				manCopy[j] = man[j];
				pinCopy[j] = pin[j];
				souCopy[j] = sou[j];
			}
		}
	}

	/**
	 * Returns how many tiles stay ungrouped; 0 means the counts split fully into sets, runs and at
	 * most one pair. Tiles is changed in place, and canWin should be cleared before the call.
	 */
	private int countLeftoverTiles(int[] tiles) {
		if (tiles.length == 7) {
			for (int i = 0; i < tiles.length; i++) {
				if (tiles[i] == 3) {
					tiles[i] = 0;
					countLeftoverTiles(tiles);
				}
				if (tiles[i] == 2 && !canWin) {
					tiles[i] = 0;
					canWin= true;
					countLeftoverTiles(tiles);
				}
			}
		} else {
			for (int i = 0; i < tiles.length; i++) {
				int str;
				if (!canWin && tiles[i] >= 2) {
					tiles[i] -= 2;
					canWin = true;
					if ((str = countLeftoverTiles(tiles))!= 0) {
						tiles[i] += 2;
						canWin = false;
					}
				}
				if (tiles[i] > 0 && i < 7 && tiles[i+1] > 0 && tiles[i+2] > 0) {
					tiles[i]--;
					tiles[i+1]--;
					tiles[i+2]--;
					if ((str = countLeftoverTiles(tiles)) != 0) {
						tiles[i]++;
						tiles[i+1]++;
						tiles[i+2]++;
					}
				}
				if (tiles[i] >= 3) {
					tiles[i] -= 3;
					if ((str = countLeftoverTiles(tiles)) != 0) {
						tiles[i] += 3;
					}
				}
			}
		}
		int sum = 0;
		for (int i = 0; i < tiles.length; i++) {
			sum += tiles[i];
		}
		return sum;
	}

}
