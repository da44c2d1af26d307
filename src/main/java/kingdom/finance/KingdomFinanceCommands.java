/*
 * Registers an operator-only `/kingdomfinance` command tree for viewing and editing each kingdom's
 * strategic finances. Every subcommand that targets a kingdom resolves the typed name through
 * `findKingdom`. It then either reports values or changes state through `Kingdom`,
 * `KingdomFinanceManager` or `KingdomFinanceTickHandler`. After any change it calls
 * `KingdomManager.markDirty` and sends a chat confirmation. Handlers return 1 on success and 0
 * when a lookup or policy parse fails, after a failure message has been sent.
 */
package kingdom.finance;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.resources.KingdomResourceManager;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class KingdomFinanceCommands {
    private KingdomFinanceCommands() {
    }

    /**
     * Builds the whole tree on the dispatcher, gated at gamemaster permission level. The kingdom
     * argument is a greedy string, which swallows the rest of the input, so it always sits last.
     * This lets names with spaces work, as in "policy <word> <kingdom>" or "prosperity set
     * <amount> <kingdom>". Any new argument must go before it. Prosperity uses its own 0–100
     * bound, while treasury and debt share the builder from `valueEdit`.
     */
    public static void register(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.literal("kingdomfinance")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .then(Commands.literal("policies")
                                .executes(context -> showPolicies(context.getSource())))
                        .then(Commands.literal("crises")
                                .executes(context -> showCrises(context.getSource())))
                        .then(Commands.literal("status")
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> showStatus(context.getSource(),
                                                StringArgumentType.getString(context, "kingdom")))))
                        .then(Commands.literal("cycle")
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> runCycle(context.getSource(),
                                                StringArgumentType.getString(context, "kingdom")))))
                        .then(Commands.literal("cycleall")
                                .executes(context -> runAll(context.getSource())))
                        .then(Commands.literal("policy")
                                .then(Commands.argument("policy", StringArgumentType.word())
                                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                                .executes(context -> setPolicy(context.getSource(),
                                                        StringArgumentType.getString(context, "policy"),
                                                        StringArgumentType.getString(context, "kingdom"))))))
                        .then(Commands.literal("treasury")
                                .then(valueEdit("set", FinanceField.TREASURY, EditAction.SET))
                                .then(valueEdit("add", FinanceField.TREASURY, EditAction.ADD))
                                .then(valueEdit("remove", FinanceField.TREASURY, EditAction.REMOVE)))
                        .then(Commands.literal("debt")
                                .then(valueEdit("set", FinanceField.DEBT, EditAction.SET))
                                .then(valueEdit("add", FinanceField.DEBT, EditAction.ADD))
                                .then(valueEdit("remove", FinanceField.DEBT, EditAction.REMOVE)))
                        .then(Commands.literal("prosperity")
                                .then(Commands.literal("set")
                                        .then(Commands.argument("amount", IntegerArgumentType.integer(0, 100))
                                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                                        .executes(context -> setProsperity(context.getSource(),
                                                                IntegerArgumentType.getInteger(context, "amount"),
                                                                StringArgumentType.getString(context, "kingdom")))))))
                        .then(Commands.literal("reschedule")
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> reschedule(context.getSource(),
                                                StringArgumentType.getString(context, "kingdom")))))
                        .then(Commands.literal("reset")
                                .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                        .executes(context -> reset(context.getSource(),
                                                StringArgumentType.getString(context, "kingdom"))))));
    }

    /**
     * Picks which long value `editValue` reads and writes; `displayName` is used only as the
     * subject of the confirmation message.
     */
    private enum FinanceField {
        TREASURY("Treasury"),
        DEBT("Public debt");

        private final String displayName;

        FinanceField(String displayName) {
            this.displayName = displayName;
        }
    }

    /**
     * Amounts are parsed as non-negative, so decreases are expressed by REMOVE rather than by
     * negative numbers.
     */
    private enum EditAction {
        SET,
        ADD,
        REMOVE
    }

    /**
     * Produces one "<literal> <amount> <kingdom>" branch, and the same method builds all three
     * verbs for both treasury and debt. Amount is bounded 0 to 1,000,000,000, so the parser
     * rejects larger or negative input before `editValue` runs.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> valueEdit(String literal, FinanceField field, EditAction action) {
        return Commands.literal(literal)
                .then(Commands.argument("amount", IntegerArgumentType.integer(0, 1000000000))
                        .then(Commands.argument("kingdom", StringArgumentType.greedyString())
                                .executes(context -> editValue(context.getSource(),
                                        IntegerArgumentType.getInteger(context, "amount"),
                                        StringArgumentType.getString(context, "kingdom"),
                                        field,
                                        action))));
    }

    /**
     * Prints each fiscal policy as its lower-cased constant name, display name and tax rate, under
     * a gold header; it always returns 1.
     */
    private static int showPolicies(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("===== Fiscal Policies =====").withStyle(ChatFormatting.GOLD), false);
        for (KingdomFiscalPolicy policy : KingdomFiscalPolicy.values()) {
            sendLine(source, policy.name().toLowerCase() + " - " + policy.getDisplayName()
                    + " | tax rate=" + policy.getTaxRatePercent() + "%");
        }
        return 1;
    }

    /**
     * Prints each economic crisis as its lower-cased constant name, display name and severity,
     * under a gold header; it always returns 1.
     */
    private static int showCrises(CommandSourceStack source) {
        source.sendSuccess(() -> Component.literal("===== Economic Crises =====").withStyle(ChatFormatting.GOLD), false);
        for (KingdomEconomicCrisis crisis : KingdomEconomicCrisis.values()) {
            sendLine(source, crisis.name().toLowerCase() + " - " + crisis.getDisplayName()
                    + " | severity=" + crisis.getSeverity());
        }
        return 1;
    }

    /**
     * Gathers a read-only snapshot from several sources. Most values come from the kingdom's own
     * getters, and the supply score is computed live by `KingdomResourceManager` at call time.
     * Nothing is changed and nothing is marked dirty.
     */
    private static int showStatus(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        source.sendSuccess(() -> Component.literal("===== " + kingdom.getName() + " Finance =====")
                .withStyle(ChatFormatting.GOLD), false);
        sendLine(source, "Policy: " + kingdom.getFiscalPolicy().getDisplayName()
                + " | Tax rate: " + kingdom.getFiscalPolicy().getTaxRatePercent() + "%");
        sendLine(source, "Treasury: " + kingdom.getTreasury() + " | Public debt: " + kingdom.getPublicDebt());
        sendLine(source, "Prosperity: " + kingdom.getProsperity() + "/100 | Price index: " + kingdom.getPriceIndex()
                + " | Crisis: " + kingdom.getEconomicCrisis().getDisplayName());
        sendLine(source, "Last cycle: revenue=" + kingdom.getLastTaxRevenue()
                + ", expenses=" + kingdom.getLastPublicExpenses()
                + ", net=" + kingdom.getLastFiscalNet());
        sendLine(source, "Supply score: " + KingdomResourceManager.calculateSupplyScore(kingdom) + "/100"
                + " | Trade routes: " + kingdom.getActiveTradeRouteCount()
                + " | Wars: " + kingdom.getActiveConflictCount()
                + " | Campaigns: " + kingdom.getActiveCampaignCount());
        sendLine(source, "Fiscal cycles: " + kingdom.getFiscalCycleCount()
                + " | Next cycle: " + kingdom.getNextFiscalCycleGameTime());
        sendLine(source, "This strategic treasury is separate from player coin balances.");
        return 1;
    }

    private static int runCycle(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }
        // Uses the overworld's current game time as the clock for the cycle, so the time passed is
        // the same whichever dimension the sender is in. The chat feedback is the result's own
        // message.
        KingdomFiscalCycleResult result = KingdomFinanceManager.runFiscalCycle(source.getServer(), kingdom,
                source.getServer().overworld().getGameTime(), true);
        source.sendSuccess(() -> Component.literal(result.message()).withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int runAll(CommandSourceStack source) {
        // Runs whatever `runAllDue` processes and reports its count. The command still returns 1
        // when the count is zero.
        int count = KingdomFinanceManager.runAllDue(source.getServer(), true);
        source.sendSuccess(() -> Component.literal("Processed " + count + " fiscal cycle(s).")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setPolicy(CommandSourceStack source, String policyName, String kingdomName) {
        // The policy is resolved before the kingdom. A bad policy name therefore reports only the
        // policy error, and no kingdom lookup or failure message follows.
        KingdomFiscalPolicy policy = KingdomFiscalPolicy.fromName(policyName);
        if (policy == null) {
            source.sendFailure(Component.literal("Unknown fiscal policy: " + policyName));
            return 0;
        }

        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        kingdom.setFiscalPolicy(policy);
        // After the policy change, the next fiscal cycle time is set to 0 and the tick handler's
        // clock is reset, the same steps `reschedule` performs. This is followed by `markDirty` so
        // the change is recorded.
        kingdom.scheduleFiscalCycle(0L);
        KingdomFinanceTickHandler.resetClock();
        KingdomManager.markDirty(source.getServer());
        source.sendSuccess(() -> Component.literal(kingdom.getName() + " now uses " + policy.getDisplayName()
                + " policy with a " + policy.getTaxRatePercent() + "% tax rate.")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int editValue(CommandSourceStack source, int amount, String kingdomName, FinanceField field, EditAction action) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }

        // The old value is read before any write, so ADD and REMOVE compute from it and the
        // message can show the change.
        long before = field == FinanceField.TREASURY ? kingdom.getTreasury() : kingdom.getPublicDebt();
        long after;
        // Each branch assigns `after` from the setter's return value rather than the computed
        // request, so the message reports whatever the setter stored. The sums are done in long,
        // since the int amount is widened. For example, treasury 500 with "remove 800" calls
        // `setTreasury(-300)`, and the message then shows 500 and the setter's result.
        switch (action) {
        case SET -> after = field == FinanceField.TREASURY
                ? kingdom.setTreasury(amount)
                : kingdom.setPublicDebt(amount);
        case ADD -> after = field == FinanceField.TREASURY
                ? kingdom.setTreasury(before + amount)
                : kingdom.setPublicDebt(before + amount);
        case REMOVE -> after = field == FinanceField.TREASURY
                ? kingdom.setTreasury(before - amount)
                : kingdom.setPublicDebt(before - amount);
        // The switch covers all three constants, so this branch is reached only if a new
        // `EditAction` is added without a case here.
        default -> throw new AssertionError();
        }

        KingdomManager.markDirty(source.getServer());
        source.sendSuccess(() -> Component.literal(field.displayName + " changed from " + before + " to " + after + ".")
                .withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int setProsperity(CommandSourceStack source, int amount, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }
        int before = kingdom.getProsperity();
        // The 0–100 range is already enforced by the argument type. The message rereads
        // `getProsperity()` after the set, so it reflects the stored value.
        kingdom.setProsperity(amount);
        KingdomManager.markDirty(source.getServer());
        source.sendSuccess(() -> Component.literal("Prosperity changed from " + before + " to "
                + kingdom.getProsperity() + ".").withStyle(ChatFormatting.GREEN), false);
        return 1;
    }

    private static int reschedule(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }
        // Sets the next fiscal cycle time to 0 and resets the tick handler's clock. The message
        // tells the sender the kingdom is now due, but nothing runs here; `cycle` or `cycleall`
        // must be used to process it at once.
        kingdom.scheduleFiscalCycle(0L);
        KingdomFinanceTickHandler.resetClock();
        KingdomManager.markDirty(source.getServer());
        source.sendSuccess(() -> Component.literal(kingdom.getName() + " is now due for a fiscal cycle.")
                .withStyle(ChatFormatting.YELLOW), false);
        return 1;
    }

    private static int reset(CommandSourceStack source, String kingdomName) {
        Kingdom kingdom = findKingdom(source, kingdomName);
        if (kingdom == null) {
            return 0;
        }
        // `resetEconomy` clears the finance state first, and the tick handler's clock is reset
        // afterwards, the same order `setPolicy` and `reschedule` use after changing scheduling.
        KingdomFinanceManager.resetEconomy(kingdom);
        KingdomFinanceTickHandler.resetClock();
        KingdomManager.markDirty(source.getServer());
        source.sendSuccess(() -> Component.literal("Reset strategic finance state for " + kingdom.getName() + ".")
                .withStyle(ChatFormatting.YELLOW), false);
        return 1;
    }

    /**
     * Normalises the typed name and looks it up, sending the failure message itself so callers
     * only need to return 0 on null. The failure text echoes the raw input, quotes and spaces
     * included, not the cleaned name.
     */
    private static Kingdom findKingdom(CommandSourceStack source, String name) {
        // A null name becomes the empty string, and surrounding whitespace is trimmed off. The
        // trimmed text is then checked for quotes.
        String cleaned = name == null ? "" : name.trim();
        // Accept names wrapped in double quotes.
        if (cleaned.length() >= 2 && cleaned.startsWith("\"") && cleaned.endsWith("\"")) {
            // Only one outer pair of quotes is removed, then the inside is trimmed again. For
            // example, `  " Old Vale "  ` becomes `Old Vale`. A lone `"` of length 1 is left
            // unchanged, because of the length check.
            cleaned = cleaned.substring(1, cleaned.length() - 1).trim();
        }
        Kingdom kingdom = KingdomManager.findKingdomByName(source.getServer(), cleaned);
        if (kingdom == null) {
            source.sendFailure(Component.literal("Kingdom not found: " + name));
        }
        return kingdom;
    }

    /**
     * Sends unstyled feedback to the sender only; the false flag keeps the line from being
     * broadcast to other operators.
     */
    private static void sendLine(CommandSourceStack source, String text) {
        source.sendSuccess(() -> Component.literal(text), false);
    }
}
