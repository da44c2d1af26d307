/*
 * Immutable outcome of one fiscal-cycle call, with before and after prosperity and price index.
 */
package kingdom.finance;

public record KingdomFiscalCycleResult(long revenue, long expenses, long net, int previousProsperity, int prosperity,
                                       int previousPriceIndex, int priceIndex, KingdomFiscalPolicy policy,
                                       KingdomEconomicCrisis crisis, String message) {
}
