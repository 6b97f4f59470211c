package app.util;

public final class MathUtil {
	
	private static void swap(Object[] array, int a, int b) {
		Object temp = array[a];
		array[a] = array[b];
		array[b] = temp;
	}
	/**
	 * Halves round toward positive infinity: 2.5 gives 3 and -2.5 gives -2.
	 */
	public static int roundHalfUpToInt(double x){
		double val = Math.floor(x);
		if (x - val >= 0.5)
		{
			return (int) Math.ceil(x);
		}
		return (int) val;
	}
	public static double acos(double x) {
	    if (x>1 || x<-1)
	       return Double.NaN;
	    return 1.5707963267948966 - asin(x);
	}


	public static double abs(double a) {
		return (a < 0) ? a * -1.0 : a;
	}

	public static int absInt(int a) {
		return (a < 0) ? a * -1 : a;
	}

	/**
	 * For a above 0.7, 1-a² loses precision, so the complement atan(x/a) is used; sign is restored
	 * at the end.
	 */
	public static /*FP*/ double asin(double a) {
		boolean negateResult= false;
		if (a < 0) {
			a = - a;
			negateResult= true;
		}
		if (a > 1) {
			return Double.NaN;
		}

		double oneMinusA2= 1 - a*a;
		double x= Math.sqrt(oneMinusA2);
		double result0;
		if (a > 0.7) {
			result0= 1.5707963267948966 - atan(x/a);
		} else {
			result0= atan(a/x);
		}
		return negateResult ? -result0 : result0;
	}

	public static /*FP*/ double atan(double a) {
		if (a > 0)
			return atanStart(a);

		return -atanStart(-a);
	}

	public static /*FP*/ double atan2(/*FP*/double y, /*FP*/double x) {
		// If adding x leaves y unchanged, x is negligible or y is infinite, so the result is ±π/2.
		if (y + x == y) { // y, oder x ist unendlich, oder sogar beide
			return (y >= 0) ? 1.5707963267948966 : -1.5707963267948966;
		}

		/*FP*/double a = atan(y / x);
		// Shifts by π into the left half-plane so the result covers (-π, π].
		if (x < 0) {
			if (a <= 0) {
				a += Math.PI;
			} else {
				a -= Math.PI;
			}
		}
		return a;
	}
	/**
	 * compares the squared distance between Point1 and Point2 with the squared radius 
	 * @param x1 
	 * @param y1 
	 * @param x2 
	 * @param y2
	 * @param radius
	 * @return
	 */
	public static boolean isWithinSquaredRadius(int x1,int y1,int x2,int y2,int radius){
		int distance = squaredDistance(x1, y1, x2, y2);
		int testRadius = radius * radius;
		return testRadius >= distance;
	}

	/** Reverses the byte order of val. */
	public static long spreadBits(long val) {
		val = swapBits(val, 0x00000000FFFFFFFFL, 32);
		val = swapBits(val, 0x0000FFFF0000FFFFL, 16);
		val = swapBits(val, 0x00FF00FF00FF00FFL, 8);
		return val;
	}

	/** swaps the bits selected by mask with the bits offset places above them */
	private static long swapBits(long val, long mask, int offset){
		long low = val & mask;
		return (((val ^ low) >> offset) & mask) | (low << offset);
	}

	/**
	 * compares a and b with the relative accuracy expected
	 * @param a
	 * @param b
	 * @param expected
	 * @return
	 */
	public static boolean isRelativelyClose(double a,double b,double expected){
		// Tolerance scales with the smaller magnitude; equal values always count as close.
		double dif = Math.min(abs(a), abs(b))  * expected;
		return a == b || isWithinDelta(a, b, dif);
	}
	public static boolean isWithinDelta(double a,double b, double expected){
		return abs(b-a) < expected;
	}
	/**
	 * Compares the values of the specified <tt>br1</tt>, and <tt>br2</tt>.
	 *
	 * @return -1 if <tt>br1</tt> is less than <tt>br2</tt>, 0 if both are equal,
	 * and 1 if <tt>br1</tt> is greater than <tt>br2</tt>.
	 */
	public static int compare(int br1, int br2) {
		return br1<br2? -1 :(br1==br2? 0: 1);
	}
	/**
	 * squared distance between (a1, b1) and (a2, b2), limited to 2000000000
	 * @param a1
	 * @param b1
	 * @param a2
	 * @param b2
	 * @return
	 */
	public static final int squaredDistance(int a1,int b1,int a2,int b2){
		// Differences are taken in int before widening, so they can overflow for far-apart points;
		// the sum is capped at 2000000000.
		long da = a1 - a2;
		long db = b1 - b2;
		long val = da*da+db*db;
		if(val>2000000000L){
			return 2000000000;
		}
		return (int)val;
	}
	public static int min(int a, int b){
		if(a<b) return a;
		return b;
	}
	public static int max(int a, int b){
		if(a>b) return a;
		return b;
	}
	/**
	 * Returns the largest of a, b and c, e.g. max(5,5,1) gives 5.
	 */
	public static int max(int a, int b, int c){
		if(a>=b && a>=c) return a;
		if(b>=a && b>=c) return b;
		return c;
	}
	private static int bitLength(long val) {
	    int bits = (val > 2000000000l) ? 64: 32;
	    for (int i=0; i<bits; i++) {
	        if ( (val >>= 1)==0) return i;
	    }
	    return 1;
	}
	public static double exp(double val) {
		final double e = Math.E;

		boolean invert = false;

		if (val<0) {
			val*=-1;
			invert=true;
		}
		int n=10;
		if (val>10) {
			n=15;
		}
		if (val>100) {
			n=18;
		}
		if (val>1000) {
			n=21;
		}
		double e_a=1;
		// Integer part by repeated multiplication, fractional part by series; a negative input is
		// inverted at the end.
		for(int i=0;i<(int)val;i++) e_a*=e;
		if(invert) return 1/(e_a*expSeries(val-(int)val,n));
		return e_a*expSeries((val-(int)val),n);
	}
	public static double expSeries(double val,int n) {
		double summe=0;
		double Zaehler=1;
		double Nenner=1;
		// The series runs n*10 terms, 100 to 210, far beyond what a fraction below 1 needs.
		int exponent=n*10;

		for (int i=0;i<exponent;i++) {
			if (i!=0) Nenner*=i;
			summe+=Zaehler/Nenner;
			Zaehler*=val;
		}

		return summe;
	}
	
	public static double ln(double val) {
		if (val==0) return Double.NEGATIVE_INFINITY;
		int k=0;
		while (val>0 && val<1) { val*=2; k++; }
		int i=bitLength((long)val);

		// Values below one are doubled k times first; scales val into [1,2) by 2^i and adds
		// (i-k)·ln2 (0.3465…·2 = ln 2).
		return (double)(2*(i-k))*0.346573590279973+lnSeries(val/(1L<<i));
	}
	private static double lnSeries(double val) {
		double y=(val-1)/(val+1);
		double summe = 2*y;
		double temp = y;

		final int iterations = 8;
		for (int i=1;i<=iterations;i++) {
			temp*=y*y;
			summe += 2 /(double)( 2*i+1)*temp;
		}
		return summe;
	}

	/**
	 * Sorts [low,high) of dest using src as scratch holding the same data; off maps dest indices
	 * to src indices.
	 */
	private static void mergeSort(Object[] src, Object[] dest, int low,
			final int high, final int off, ValueComparator c) {
		final int length = high - low;

		// Insertion sort on smallest array
		if (length < 7) {
			// Ranges below 7 elements use insertion sort in place.
			for (int i = low; i < high; i++)
				for (int j = i; j > low
				&& (c.compare(dest[j - 1], dest[j]) > 0); j--)
					swap(dest, j, j - 1);
			return;
		}

		// Recursively sort halves of dest into src
		final int destLow = low + off;
		final int destHigh = high + off;
		final int mid = (destLow + destHigh) >>> 1;
		mergeSort(dest, src, destLow, mid, -off, c);
		mergeSort(dest, src, mid, destHigh, -off, c);

		/*
		 * Merge sorted halves (now in src) into dest
		 */
		for (int i = low, p = destLow, q = mid; i < high; i++)
			if (q >= destHigh || p < mid && (c.compare(src[p], src[q]) <= 0))
				dest[i] = src[p++];
			else
				dest[i] = src[q++];
	}

	/**
	 * Copies <tt>ar</tt> into <tt>tmp</tt> and sorts the elements from
	 * <tt>startIndex</tt> to the end of the array into <tt>tmp</tt>.
	 * 
	 * This sort is <i>stable</i>: equal elements will not be
	 * reordered as a result of the sort.
	 * 
	 * @param ar
	 *            the array to be sorted.
	 * @param tmp
	 *            the array that receives the sorted elements; must be of
	 *            the same size as <tt>ar</tt> or larger.
	 * @param startIndex
	 *            the index of the first element to be sorted
	 * @param c
	 *            the <tt>ValueComparator</tt> that defines an order on the
	 *            elements of <tt>ar</tt>.
	 */
	public static void sort(final Object[] ar, Object[] tmp, final int startIndex, ValueComparator c) {
		int length = ar.length;
		System.arraycopy(ar, 0, tmp, 0, length);
		int splitPos = startIndex;
		// splitPos is clamped to the last index so at least one element is passed to mergeSort.
		if (splitPos >= ar.length) {
			splitPos = ar.length - 1;
		}

		for (int i = 0; i < splitPos; i++) {
			tmp[i] = ar[i];
		}
		mergeSort(ar, tmp, splitPos, ar.length, 0, c);

	}

	private static /*FP*/ double atanStart(/*FP*/double a) {
		// Bounds are tan(π/8) and tan(3π/8); arguments are reduced to |t| below tan(π/8) before
		// the rational approximation.
		if (a < 0.41421356237309503) {
			return atanXLessOne(a);
		}
		if (a > 2.414213562373095) {
			return 1.5707963267948966 - atanXLessOne(1/a);
		}
		return 0.7853981633974483 + atanXLessOne((a-1)/(a+1));
	}

	/**
	 * Parses a decimal number with an optional leading '-' and at most nine
	 * fraction digits.
	 *
	 * @param stringIn the string to parse.
	 */
	public static final double parseDouble(String stringIn) {
		int leng = stringIn.length();
		int divisor = 1;
		int sign;
		if (leng > 0 && stringIn.charAt(0) == '-') {
			stringIn = stringIn.substring(1);
			sign = -1;
		} else {
			sign = 1;
		}
		int idx = stringIn.indexOf('.');
		if (idx < 0) {
			return sign * Integer.parseInt(stringIn);
		}
		// fracLen includes the dot; "1.25" gives fracLen 3, digits 2, divisor 100, result 1.25.
		int fracLen = stringIn.length() - idx;
		double pref = Integer.parseInt(stringIn.substring(0, idx));
		int digits = 9;
		String fraction;
		if (fracLen > 9) {
			fraction = stringIn.substring(idx + 1, idx + 10);
		} else {
			fraction = stringIn.substring(idx + 1);
			digits = fracLen - 1;
		}
		double frac = Integer.parseInt(fraction);
		for (; digits > 0; digits--) {
			divisor *= 10;
		}
		double part = frac / divisor;
		// pref is never negative here since the sign was stripped; a value like "-0.5" still keeps
		// its sign through sign.
		return sign * (pref < 0 ? pref - part : pref + part);
	}

	/**
	 * Parses a decimal number with an optional leading '-' and at most nine
	 * fraction digits; the fraction "0E25" yields 0.
	 *
	 * @param stringIn the string to parse.
	 */
	public static float parseFloat(String stringIn) {
		int leng = stringIn.length();
		int divisor = 1;
		int sign;
		if (leng > 0 && stringIn.charAt(0) == '-') {
			stringIn = stringIn.substring(1);
			sign = -1;
		} else {
			sign = 1;
		}
		int idx = stringIn.indexOf('.');
		if (idx < 0) {
			return sign * Integer.parseInt(stringIn);
		}
		int fracLen = stringIn.length() - idx;
		float pref = Integer.parseInt(stringIn.substring(0, idx));
		int digits = 9;
		String fraction;
		if (fracLen > 9) {
			fraction = stringIn.substring(idx + 1, idx + 10);
		} else {
			fraction = stringIn.substring(idx + 1);
			digits = fracLen - 1;
		}
		if ("0E25".equals(fraction)) {
			return 0.0f;
		}
		float frac = Integer.parseInt(fraction);
		for (; digits > 0; digits--) {
			divisor *= 10;
		}
		return sign * (pref < 0 ? pref - frac / divisor : pref + frac / divisor);
	}

	public static int roundToInt(/*FP*/double f) {
	    // Halves round away from zero: 2.5 gives 3 and -2.5 gives -3.
	    return (int)(f > 0 ? (f + 0.5) : (f - 0.5));
	}

	/** rational approximation of the arc tangent for small arguments */
	private static /*FP*/ double atanXLessOne(/*FP*/double a) {

		/*FP*/double b= a * a;
		return ((((16.15364129822302 * b + 268.42548195503974) * b + 1153.029351540485) * b + 1780.406316433197) * b
				+ 896.7859740366387) / (((((58.95697050844462 + b) * b + 536.2653740312153) * b + 1666.7838148816338)
				* b + 2079.33497444541) * b + 896.7859740366387) * a;
	}
}
