/*
 * Keeps a fixed ring of int rows together with their column sums, so the sum over the last
 * windowLength pushed rows is read in constant time. Each push subtracts the row being overwritten
 * at head, adds the new values, stores them and advances head cyclically. Rows start as zeros, so
 * until the window fills the sums cover only what was pushed.
 */
package filter;

public class RunningSums {

	private int[][] rows;
	
	private int[] sums;
	
	private int head;
	
	
	public RunningSums(int windowLength, int numColumns) {
		rows = new int[windowLength][];
		for (int i=0; i<windowLength; i++) {
			rows[i] = new int[numColumns];
		}
		sums = new int[numColumns];
		head = 0;
	}
	
	
	/** Push a 1-element row and update sums */
	public void push1(int a) {
		// The row at head is the oldest one; with a window of 3, the fourth push replaces the
		// first.
		sums[0] -= rows[head][0];
		sums[0] += a;
		
		rows[head][0] = a;
		// head wraps around: with a window of 3 it goes 0, 1, 2, 0.
		head = (head+1)%rows.length;
	}
	
	/** Push a 2-element row and update sums */
	public void push2(int a, int b) {
		// Only the first two columns change; any further columns keep their rows and sums.
		sums[0] -= rows[head][0];
		sums[0] += a;
		rows[head][0] = a;
		
		sums[1] -= rows[head][1];
		sums[1] += b;	
		rows[head][1] = b;
		
		head = (head+1)%rows.length;
	}
	
	/** Push a 4-element row and update sums */
	public void push4(int a, int b, int c, int d) {
		sums[0] -= rows[head][0];
		sums[0] += a;
		rows[head][0] = a;
		
		sums[1] -= rows[head][1];
		sums[1] += b;	
		rows[head][1] = b;
		
		sums[2] -= rows[head][2];
		sums[2] += c;
		rows[head][2] = c;		
		
		sums[3] -= rows[head][3];
		sums[3] += d;
		rows[head][3] = d;		
			
		head = (head+1)%rows.length;
	}
	
	public int sumAt(int i) {
		return sums[i];
	}
	
}
