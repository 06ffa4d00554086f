// Throws an ArithmeticException whenever equals is invoked
final class DivideByZeroTrap {
	public final boolean equals(Object obj) {
		// Integer division by zero throws ArithmeticException before the print runs.
		System.out.println(1 / 0);
		return false;
	}
}
