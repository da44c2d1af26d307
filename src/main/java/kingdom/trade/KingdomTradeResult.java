/*
 * Immutable outcome of a trade action: failures carry no amount or route, while successes clamp
 * the amount to zero or more and keep a copy of the route.
 */
package kingdom.trade;

public record KingdomTradeResult(boolean success, String message, int transferredAmount,
		KingdomTradeRoute route) {
	public static KingdomTradeResult failure(String message) {
		return new KingdomTradeResult(false, message, 0, null);
	}

	public static KingdomTradeResult success(String message, int transferredAmount, KingdomTradeRoute route) {
		return new KingdomTradeResult(true, message, Math.max(0, transferredAmount),
				route == null ? null : route.copy());
	}
}
