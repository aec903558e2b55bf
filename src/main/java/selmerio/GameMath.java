/*
 * Fixed-point math helpers: directions are steps 0..35 of 10 degrees, sine and cosine return
 * values scaled by 1000, and a shared static seed drives a repeatable pseudo-random sequence.
 */
package selmerio;

public class GameMath
{
	/**
	 * Tangents scaled by 1000 that separate the steps of the first quadrant; directionOf counts
	 * how many of them a ratio reaches.
	 */
	final static short[] thresholds = {87,268,466,700,1000,1428,2145,3732,11430};//tan*1000
	final static short[] sinTable = {0,174,342,500,643,766,866,940,985,1000};
	static int seed;
	
	static boolean inRect(int x, int y, int left, int top, int right, int bottom)
	{
		return (x >= left && x <= right && y >= top && y <= bottom);
	}

	/**
	 * Mixes a and b into the shared seed; b of zero or less returns 0 and leaves the seed
	 * untouched.
	 */
	static int nextRandom(int a, int b)
	{
		if(b <= 0)
			return 0;
			
		seed = (seed>>3) + (seed<<3) + (a>>4) + (a<<4) + a + a/b;
		return (seed & 0x7ffffff) % (b & 0xffff);
	}

	// maps a vector to one of 36 direction steps of 10 degrees
	static byte directionOf(int x, int y)
	{
		int ratio;
		byte b = 0;
		
		if(x == 0)
			return y>0?(byte)27:(byte)9;	
		ratio = abs((y*1000)/x);
		
		while(b < 9 && ratio >= thresholds[b])
			b++;
				
		// Example: x=10, y=-10 gives ratio 1000, which passes five thresholds, so b=5 and the
		// result is 5; x=-10, y=-10 gives 13.
		if(x > 0 && y <= 0)
			return b;
		else if(x < 0 && y <= 0)
			return (byte)(18-b);
		else if(x < 0 && y >= 0)
			return (byte)(b+18);
		
		return (byte)(36 - b);
	}

	static short sin(byte x)
	{
		x=(byte)((x+360)%36);
		
		if(x < 0 || x > 35)
			System.out.println("error in sin " + x);
			
		if(x <= 9)
			return sinTable[x];
		else if(x <= 18)
			return sinTable[18-x];
		else if(x <= 27)
			return (short)-sinTable[x-18];
		else
			return (short)-sinTable[36-x];
	}

	static short cos(byte x)
	{
		x=(byte)((x+360)%36);
		
		if(x < 0 || x > 35)
			System.out.println("error in cos " + x);
			
		if(x <= 9)
			return sinTable[9-x];
		else if(x <= 18)
			return (short)-sinTable[x-9];
		else if(x <= 27)
			return (short)-sinTable[27-x];
		else
			return sinTable[x-27];
	}

	static boolean collides(int x0, int y0, int xr0, int yr0, int x1, int y1, int xr1, int yr1)
	{
		return (max(x0-xr0, x1-xr1) <= min(x0+xr0, x1+xr1) && max(y0-yr0, y1-yr1) <= min(y0+yr0, y1+yr1));
	}

	static int abs(int a)
	{
		return a > 0?a:-a;
	}

	static int min(int a, int b)
	{
		return a < b ? a : b;
	}

	static int max(int a, int b)
	{
		return a > b ? a : b;
	}
}
