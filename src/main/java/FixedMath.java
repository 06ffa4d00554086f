// 20.12 fixed-point helpers
public final class FixedMath {
	/**
	 * With 12 fraction bits, one equals 4096.
	 */
	private static int fracBits = 12;
	private static int one = 1 << fracBits;
	private static int fracMask = one - 1;
	private static int piFixed = 12868;
	/**
	 * expTable is not read by any method here.
	 */
	private static int[] expTable = new int[]{one, 11134, 30266, 82270, 223636};

	public static int roundToInt(int value) {
		// 0.5 in fixed point, applied away from zero
		int half = fixedDivide(toFixed(5), toFixed(10));
		if (value < 0) {
			half = -half;
		}

		return (value + half) >> fracBits;
	}

	public static int toFixed(int value) {
		return value << fracBits;
	}

	private static int fixedDivide(int dividend, int divisor) {
		if (divisor == one) {
			return dividend;
		} else if ((divisor & fracMask) == 0) {
			// A whole-number divisor can divide directly, and the result keeps the dividend's
			// scale.
			return dividend / (divisor >> fracBits);
		} else {
			boolean negative = false;
			if ((dividend < 0 && divisor > 0) || (dividend > 0 && divisor < 0)) {
				negative = true;
			}

			if (dividend < 0) {
				dividend = -dividend;
			}

			if (divisor < 0) {
				divisor = -divisor;
			}

			int shift;
			shift = fracBits;

			// reduce precision until the shifted dividend cannot overflow
			while(Math.max(dividend, divisor) >= (1 << 31 - shift)) {
				dividend >>= 1;
				divisor >>= 1;
				--shift;
			}

			dividend = (dividend << shift) / divisor;
			// Restores the fraction bits given up by the loop above.
			dividend <<= fracBits - shift;
			return negative ? -dividend : dividend;
		}
	}

	public static int sqrtFixed(int value) {
		if (value < 0) {
			throw new ArithmeticException("Bad Input");
		} else if (value == 0) {
			return 0;
		} else {
			int estimate;
			// The first guess is (value+1)/2 in fixed point; 16 Newton steps is a fixed count,
			// with no early exit.
			estimate = value + one >> 1;

			// Newton iterations
			int step = 0;
			while(step < 16) {
				estimate = estimate + fixedDivide(value, estimate) >> 1;
				++step;
			}

			// A negative result means the arithmetic wrapped around.
			if (estimate < 0) {
				throw new ArithmeticException("Overflow");
			} else {
				return estimate;
			}
		}
	}
}
