/*
 * Moves resources between two kingdoms, either once through transferNow or on recurring routes
 * whose copies are stored in both the exporter's and the importer's route lists. Most route
 * changes first pick a canonical copy with chooseCanonical, change that copy, then write fresh
 * copies back to both kingdoms through synchronizeRoute and mark kingdom data dirty. processAllDue
 * walks every kingdom's routes, handling each route id once, and hands due ones to processRoute.
 * processRoute rechecks diplomacy, works out how much can move given the exporter reserve, the
 * importer's storage and what it can afford, then moves the goods, settles payment and
 * reschedules. Failed shipments are rescheduled at the shorter retry interval, with a reason
 * recorded on the route.
 */
package kingdom.trade;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import kingdom.ModMain;
import kingdom.config.KingdomTradeConfig;
import kingdom.finance.KingdomFinanceManager;
import kingdom.foreignrelations.KingdomDiplomaticRelation;
import kingdom.foreignrelations.KingdomTreatyType;
import kingdom.kingdom.Kingdom;
import kingdom.kingdom.KingdomManager;
import kingdom.resources.KingdomResourceManager;
import kingdom.resources.KingdomResourceType;

import net.minecraft.server.MinecraftServer;

public final class KingdomTradeManager {
	private KingdomTradeManager() {
	}

	/**
	 * Checks the kingdoms, the resource, the shipment size and the route limits before building a
	 * route. reserveAmount is passed through unchecked. The first shipment is one shipment
	 * interval, including the per-route offset, after creation.
	 */
	public static KingdomTradeResult createRoute(MinecraftServer server, Kingdom exporter, Kingdom importer,
			KingdomResourceType resourceType, int amountPerShipment, int reserveAmount, long currentGameTime) {
		String validationError = validateParticipants(server, exporter, importer, currentGameTime);
		if (validationError != null) {
			return KingdomTradeResult.failure(validationError);
		}
		if (resourceType == null) {
			return KingdomTradeResult.failure("A valid resource is required.");
		}

		int maximumShipment = KingdomTradeConfig.MAX_SHIPMENT_AMOUNT.get();
		if (amountPerShipment < 1 || amountPerShipment > maximumShipment) {
			return KingdomTradeResult.failure("Shipment amount must be between 1 and " + maximumShipment + ".");
		}

		// The limit never exceeds 32 whatever the config says, so a configured 50 gives 32. The
		// size counts every stored route, cancelled ones included, so clearCancelled is what frees
		// slots.
		int routeLimit = Math.min(32, KingdomTradeConfig.MAX_ROUTES_PER_KINGDOM.get());
		if (exporter.getTradeRoutes().size() >= routeLimit || importer.getTradeRoutes().size() >= routeLimit) {
			return KingdomTradeResult.failure("One of the kingdoms has reached its trade-route limit.");
		}

		// Only the exporter's list is scanned. Paused or suspended routes still block a duplicate,
		// while cancelled ones do not. The reverse direction is allowed because both kingdom ids
		// must match exactly.
		for (KingdomTradeRoute existing : exporter.getTradeRoutes()) {
			if (existing != null
					&& existing.getStatus() != KingdomTradeRouteStatus.CANCELLED
					&& existing.getExporterKingdomId().equals(exporter.getId())
					&& existing.getImporterKingdomId().equals(importer.getId())
					&& existing.getResourceType() == resourceType) {
				return KingdomTradeResult.failure("An unfinished route already exports that resource between these kingdoms.");
			}
		}

		KingdomTradeRoute route = KingdomTradeRoute.create(exporter.getId(), importer.getId(), resourceType,
				amountPerShipment, reserveAmount, currentGameTime, currentGameTime);
		long firstShipmentGameTime = currentGameTime + shipmentInterval(route.getId());
		route.schedule(firstShipmentGameTime);
		// Both kingdoms need their own copy, or the partner would not see the route.
		synchronizeRoute(exporter, importer, route);
		KingdomManager.markDirty(server);
		log("Created {} trade route {} from {} to {} for {} units.", resourceType.name(), route.getId(),
				exporter.getName(), importer.getName(), amountPerShipment);
		return KingdomTradeResult.success("Created route " + route.getId() + " exporting " + amountPerShipment
				+ " " + resourceType.getDisplayName().toLowerCase() + " from " + exporter.getName()
				+ " to " + importer.getName() + ".", 0, route);
	}

	/**
	 * findRoute returns whichever stored copy it meets first, and the overload below reconciles it
	 * with the other kingdom's copy.
	 */
	public static KingdomTradeResult processRoute(MinecraftServer server, UUID routeId, long currentGameTime,
			boolean force) {
		if (server == null || routeId == null) {
			return KingdomTradeResult.failure("A valid server and route UUID are required.");
		}
		KingdomTradeRoute route = findRoute(server, routeId);
		if (route == null) {
			return KingdomTradeResult.failure("Trade route not found: " + routeId);
		}
		return processRoute(server, route, currentGameTime, force);
	}

	/**
	 * Takes a route that may be stale and processes the freshest stored copy instead, so the
	 * result's route can differ from the supplied object.
	 */
	public static KingdomTradeResult processRoute(MinecraftServer server, KingdomTradeRoute supplied,
			long currentGameTime, boolean force) {
		if (server == null || supplied == null) {
			return KingdomTradeResult.failure("A valid server and route are required.");
		}

		Kingdom exporter = KingdomManager.findKingdomById(server, supplied.getExporterKingdomId());
		Kingdom importer = KingdomManager.findKingdomById(server, supplied.getImporterKingdomId());
		// A route pointing at a vanished kingdom is purged from every kingdom rather than left to
		// fail again.
		if (exporter == null || importer == null) {
			removeRouteEverywhere(server, supplied.getId());
			return KingdomTradeResult.failure("The trade route referenced a missing kingdom and was removed.");
		}

		// chooseCanonical returns a copy, so nothing stored changes until synchronizeRoute writes
		// it back. The supplied route is non-null here, so the result is never null.
		KingdomTradeRoute route = chooseCanonical(exporter.findTradeRoute(supplied.getId()),
				importer.findTradeRoute(supplied.getId()), supplied);
		// Resyncing lets both kingdoms agree on the cancelled or paused state, but this path does
		// not mark data dirty.
		if (route.getStatus() == KingdomTradeRouteStatus.CANCELLED) {
			synchronizeRoute(exporter, importer, route);
			return KingdomTradeResult.failure("The route is cancelled.");
		}
		if (route.getStatus() == KingdomTradeRouteStatus.PAUSED) {
			synchronizeRoute(exporter, importer, route);
			return KingdomTradeResult.failure("The route is paused.");
		}
		// force skips only the due-time check. Cancelled and paused routes were already rejected
		// above.
		if (!force && !route.isDue(currentGameTime)) {
			return KingdomTradeResult.failure("The route is not due until game time "
					+ route.getNextShipmentGameTime() + ".");
		}

		// Computed once and shared by the suspend path and the failed-shipment path.
		long retryGameTime = currentGameTime + retryInterval(route.getId());
		// Diplomacy is rechecked on every shipment. Losing access, or a war, suspends the route
		// with a retry time instead of removing it.
		String availabilityError = validateParticipants(server, exporter, importer, currentGameTime);
		if (availabilityError != null) {
			route.suspend(retryGameTime, availabilityError);
			synchronizeRoute(exporter, importer, route);
			KingdomManager.markDirty(server);
			log("Suspended trade route {}: {}", route.getId(), availabilityError);
			return KingdomTradeResult.failure(availabilityError);
		}

		// Example: the exporter holds 50 with reserve 20, so exportable is 30. Importer capacity
		// is 100 and it holds 90, so space is 10. The planned amount is 40. transferrable is
		// min(40, min(30, 10)) = 10, which the affordability check may lower further.
		int exporterAmount = exporter.getResourceAmount(route.getResourceType());
		int exportable = Math.max(0, exporterAmount - route.getMinimumExporterReserve());
		int importerCapacity = KingdomResourceManager.calculateStorageCapacity(importer, route.getResourceType());
		int importerSpace = Math.max(0, importerCapacity - importer.getResourceAmount(route.getResourceType()));
		// Re-capping against the current config limits routes created under a larger maximum.
		int plannedAmount = Math.min(route.getAmountPerShipment(), KingdomTradeConfig.MAX_SHIPMENT_AMOUNT.get());
		int transferrable = Math.min(plannedAmount, Math.min(exportable, importerSpace));
		transferrable = Math.min(transferrable, KingdomFinanceManager.calculateAffordableTradeUnits(
				importer, route.getResourceType(), transferrable));

		if (transferrable <= 0) {
			String reason;
			// Reasons are checked in order: exporter reserve first, then importer space, and
			// otherwise the amount must have been cut to zero by affordability.
			if (exportable <= 0) {
				reason = exporter.getName() + " cannot export without dropping below its reserve.";
			} else if (importerSpace <= 0) {
				reason = importer.getName() + " has no storage space for this resource.";
			} else {
				reason = importer.getName() + " cannot afford the strategic treasury payment.";
			}
			route.recordFailure(retryGameTime, reason);
			synchronizeRoute(exporter, importer, route);
			KingdomManager.markDirty(server);
			log("Trade route {} could not ship: {}", route.getId(), reason);
			return KingdomTradeResult.failure(reason);
		}

		// consumeResource reports what was actually taken. Anything the importer could not accept
		// goes back to the exporter, so no units vanish.
		int removed = exporter.consumeResource(route.getResourceType(), transferrable);
		int added = importer.addResourceAmount(route.getResourceType(), removed);
		if (added < removed) {
			exporter.addResourceAmount(route.getResourceType(), removed - added);
		}
		// From here on, transferrable is the amount that actually arrived, and it drives stats,
		// payment and the message.
		transferrable = Math.max(0, added);
		if (transferrable <= 0) {
			String reason = "The shipment could not be added to the importer stockpile.";
			route.recordFailure(retryGameTime, reason);
			synchronizeRoute(exporter, importer, route);
			KingdomManager.markDirty(server);
			return KingdomTradeResult.failure(reason);
		}

		exporter.recordResourceExport(route.getResourceType(), transferrable);
		importer.recordResourceImport(route.getResourceType(), transferrable);
		// Payment is settled only for delivered units. A positive value is appended to the
		// message.
		long settlementValue = KingdomFinanceManager.settleTradePayment(exporter, importer,
				route.getResourceType(), transferrable);
		// The next shipment counts from now, not from the old schedule, so late processing shifts
		// the cadence.
		long nextGameTime = currentGameTime + shipmentInterval(route.getId());
		String message = transferrable < plannedAmount
				? "Partial shipment transferred " + transferrable + " of " + plannedAmount + " requested units."
				: "Shipment transferred " + transferrable + " units successfully.";
		if (settlementValue > 0L) {
			message += " Strategic treasury payment: " + settlementValue + '.';
		}
		route.recordShipment(transferrable, currentGameTime, nextGameTime, message);
		synchronizeRoute(exporter, importer, route);
		// Runs after recordShipment, so the count passed here includes this shipment.
		improveTradeRelations(exporter, importer, currentGameTime, route.getShipmentCount());
		KingdomManager.markDirty(server);
		log("Trade route {} moved {} {} from {} to {}.", route.getId(), transferrable,
				route.getResourceType().name(), exporter.getName(), importer.getName());
		return KingdomTradeResult.success(message, transferrable, route);
	}

	/**
	 * A one-off transfer that goes through no route. It applies the same storage, size and
	 * affordability limits as processRoute, but no exporter reserve. It neither logs nor returns a
	 * route.
	 */
	public static KingdomTradeResult transferNow(MinecraftServer server, Kingdom exporter, Kingdom importer,
			KingdomResourceType resourceType, int amount, long currentGameTime) {
		String validationError = validateParticipants(server, exporter, importer, currentGameTime);
		if (validationError != null) {
			return KingdomTradeResult.failure(validationError);
		}
		if (resourceType == null || amount <= 0) {
			return KingdomTradeResult.failure("A valid resource and positive amount are required.");
		}

		int plannedAmount = Math.min(amount, KingdomTradeConfig.MAX_SHIPMENT_AMOUNT.get());
		int importerCapacity = KingdomResourceManager.calculateStorageCapacity(importer, resourceType);
		int importerSpace = Math.max(0, importerCapacity - importer.getResourceAmount(resourceType));
		int transferred = Math.min(plannedAmount, Math.min(exporter.getResourceAmount(resourceType), importerSpace));
		transferred = Math.min(transferred, KingdomFinanceManager.calculateAffordableTradeUnits(
				importer, resourceType, transferred));
		if (transferred <= 0) {
			return KingdomTradeResult.failure("No resources could be transferred.");
		}

		int removed = exporter.consumeResource(resourceType, transferred);
		int added = importer.addResourceAmount(resourceType, removed);
		if (added < removed) {
			exporter.addResourceAmount(resourceType, removed - added);
		}
		// Stats and payment use added, which may be less than transferred if the importer
		// stockpile rejected part of it.
		exporter.recordResourceExport(resourceType, added);
		importer.recordResourceImport(resourceType, added);
		long settlementValue = KingdomFinanceManager.settleTradePayment(exporter, importer, resourceType, added);
		improveTradeRelations(exporter, importer, currentGameTime, 1);
		KingdomManager.markDirty(server);
		String message = "Transferred " + added + ' ' + resourceType.getDisplayName().toLowerCase()
				+ " from " + exporter.getName() + " to " + importer.getName() + '.';
		if (settlementValue > 0L) {
			message += " Strategic treasury payment: " + settlementValue + '.';
		}
		return KingdomTradeResult.success(message, added, null);
	}

	/**
	 * Returns how many shipments succeeded. Game time comes from the overworld. Each route appears
	 * in two kingdoms' lists, so the processed set makes sure each id is handled once per pass.
	 */
	public static int processAllDue(MinecraftServer server, boolean force) {
		if (server == null) {
			return 0;
		}
		long currentGameTime = server.overworld().getGameTime();
		Set<UUID> processed = new HashSet<>();
		int handled = 0;
		boolean kingdomWasDirty = false;
		for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
			if (kingdom.isTradeReviewDue(currentGameTime)) {
				// The next review is set one base shipment interval ahead, without the per-route
				// offset.
				kingdom.recordTradeReview(currentGameTime + KingdomTradeConfig.SHIPMENT_INTERVAL_TICKS.get());
				kingdomWasDirty = true;
			}
			for (KingdomTradeRoute route : kingdom.getTradeRoutes()) {
				if (route == null || !processed.add(route.getId())) {
					continue;
				}
				// With force, every non-null route is attempted. Paused and cancelled ones fail
				// inside processRoute and are not counted.
				if (force || route.isDue(currentGameTime)) {
					KingdomTradeResult result = processRoute(server, route, currentGameTime, force);
					if (result.success()) {
						handled++;
					}
				}
			}
		}
		if (kingdomWasDirty) {
			KingdomManager.markDirty(server);
		}
		return handled;
	}

	/**
	 * Puts an active or suspended route's next shipment time at 0 so that it is due at once, then
	 * resets KingdomTradeTickHandler's clock.
	 */
	public static KingdomTradeResult rescheduleRoute(MinecraftServer server, UUID routeId) {
		KingdomTradeRoute route = findRoute(server, routeId);
		if (route == null) {
			return KingdomTradeResult.failure("Trade route not found: " + routeId);
		}
		Kingdom exporter = KingdomManager.findKingdomById(server, route.getExporterKingdomId());
		Kingdom importer = KingdomManager.findKingdomById(server, route.getImporterKingdomId());
		if (exporter == null || importer == null) {
			removeRouteEverywhere(server, routeId);
			return KingdomTradeResult.failure("The route referenced a missing kingdom and was removed.");
		}
		KingdomTradeRoute canonical = chooseCanonical(exporter.findTradeRoute(routeId),
				importer.findTradeRoute(routeId), route);
		if (canonical.getStatus() == KingdomTradeRouteStatus.CANCELLED
				|| canonical.getStatus() == KingdomTradeRouteStatus.PAUSED) {
			return KingdomTradeResult.failure("Only active or suspended routes can be rescheduled.");
		}
		canonical.schedule(0L);
		synchronizeRoute(exporter, importer, canonical);
		KingdomTradeTickHandler.resetClock();
		KingdomManager.markDirty(server);
		return KingdomTradeResult.success("The route is now due for review.", 0, canonical);
	}

	/**
	 * ACTIVE and SUSPENDED both set the next attempt one retry interval from now. PAUSED and
	 * CANCELLED only pass the current time to the route.
	 */
	public static KingdomTradeResult setStatus(MinecraftServer server, UUID routeId,
			KingdomTradeRouteStatus targetStatus, long currentGameTime) {
		KingdomTradeRoute route = findRoute(server, routeId);
		if (route == null) {
			return KingdomTradeResult.failure("Trade route not found: " + routeId);
		}
		Kingdom exporter = KingdomManager.findKingdomById(server, route.getExporterKingdomId());
		Kingdom importer = KingdomManager.findKingdomById(server, route.getImporterKingdomId());
		if (exporter == null || importer == null) {
			removeRouteEverywhere(server, routeId);
			return KingdomTradeResult.failure("The route referenced a missing kingdom and was removed.");
		}
		KingdomTradeRoute canonical = chooseCanonical(exporter.findTradeRoute(routeId),
				importer.findTradeRoute(routeId), route);
		switch (targetStatus) {
			case PAUSED -> canonical.pause(currentGameTime);
			case CANCELLED -> canonical.cancel(currentGameTime);
			case ACTIVE -> canonical.resume(currentGameTime + retryInterval(routeId));
			case SUSPENDED -> canonical.suspend(currentGameTime + retryInterval(routeId), "Route manually suspended.");
			// Any other status changes nothing, yet the route is still resynced and reported with
			// its current status.
			default -> {
			}
		}
		synchronizeRoute(exporter, importer, canonical);
		KingdomManager.markDirty(server);
		return KingdomTradeResult.success("Route " + routeId + " is now "
				+ canonical.getStatus().getDisplayName().toLowerCase() + '.', 0, canonical);
	}

	/**
	 * Ids are collected first, then removed, so the kingdom's list is not changed while it is
	 * being iterated. Removal covers every kingdom, and the count is the number of distinct ids.
	 */
	public static int clearCancelled(MinecraftServer server, Kingdom kingdom) {
		if (server == null || kingdom == null) {
			return 0;
		}
		Set<UUID> cancelled = new HashSet<>();
		for (KingdomTradeRoute route : kingdom.getTradeRoutes()) {
			if (route != null && route.getStatus() == KingdomTradeRouteStatus.CANCELLED) {
				cancelled.add(route.getId());
			}
		}
		for (UUID routeId : cancelled) {
			removeRouteEverywhere(server, routeId);
		}
		if (!cancelled.isEmpty()) {
			KingdomManager.markDirty(server);
		}
		return cancelled.size();
	}

	/**
	 * Adds the kingdom's own repair count to one count per fix made here. A route whose exporter
	 * or importer is missing is dropped from this kingdom only. Otherwise the canonical copy is
	 * written to whichever side differs from it.
	 */
	public static int repairKingdom(MinecraftServer server, Kingdom kingdom) {
		if (server == null || kingdom == null) {
			return 0;
		}
		int repairs = kingdom.repairTradeState();
		for (KingdomTradeRoute route : kingdom.getTradeRoutes()) {
			if (route == null) {
				continue;
			}
			Kingdom exporter = KingdomManager.findKingdomById(server, route.getExporterKingdomId());
			Kingdom importer = KingdomManager.findKingdomById(server, route.getImporterKingdomId());
			if (exporter == null || importer == null) {
				if (kingdom.removeTradeRoute(route.getId())) {
					repairs++;
				}
				continue;
			}
			KingdomTradeRoute canonical = chooseCanonical(exporter.findTradeRoute(route.getId()),
					importer.findTradeRoute(route.getId()), route);
			// sameState treats a missing copy as different, so a side that lost its copy gets one
			// again.
			if (!sameState(exporter.findTradeRoute(route.getId()), canonical)) {
				exporter.putTradeRoute(canonical.copy());
				repairs++;
			}
			if (!sameState(importer.findTradeRoute(route.getId()), canonical)) {
				importer.putTradeRoute(canonical.copy());
				repairs++;
			}
		}
		if (repairs > 0) {
			KingdomManager.markDirty(server);
		}
		return repairs;
	}

	/**
	 * Returns the first match in kingdom order, which may be the exporter's or the importer's
	 * copy. Callers that care reconcile it through chooseCanonical.
	 */
	public static KingdomTradeRoute findRoute(MinecraftServer server, UUID routeId) {
		if (server == null || routeId == null) {
			return null;
		}
		for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
			KingdomTradeRoute route = kingdom.findTradeRoute(routeId);
			if (route != null) {
				return route;
			}
		}
		return null;
	}

	/**
	 * Looks only at first's relation toward second. An active trade agreement always grants
	 * access, and an alliance does so only when the config allows it.
	 */
	public static boolean hasTradeAccess(Kingdom first, Kingdom second, long currentGameTime) {
		if (first == null || second == null) {
			return false;
		}
		KingdomDiplomaticRelation relation = first.findDiplomaticRelation(second.getId());
		if (relation == null) {
			return false;
		}
		if (relation.hasActiveTreaty(KingdomTreatyType.TRADE_AGREEMENT, currentGameTime)) {
			return true;
		}
		return KingdomTradeConfig.ALLIANCES_ENABLE_TRADE.get()
				&& relation.hasActiveTreaty(KingdomTreatyType.ALLIANCE, currentGameTime);
	}

	/**
	 * Returns the first failing reason, or null when trade is allowed. The checks run in order:
	 * nulls, self-trade, dimension, war in either direction, then treaty access.
	 */
	private static String validateParticipants(MinecraftServer server, Kingdom exporter, Kingdom importer,
			long currentGameTime) {
		if (server == null || exporter == null || importer == null) {
			return "Two valid kingdoms are required.";
		}
		if (exporter.getId().equals(importer.getId())) {
			return "A kingdom cannot trade with itself.";
		}
		if (!exporter.getDimension().equals(importer.getDimension())) {
			return "Trade routes cannot cross dimensions.";
		}
		if (exporter.isAtWarWith(importer.getId()) || importer.isAtWarWith(exporter.getId())) {
			return "Trade is suspended while the kingdoms are at war.";
		}
		if (!hasTradeAccess(exporter, importer, currentGameTime)) {
			return "An active trade agreement or qualifying alliance is required.";
		}
		return null;
	}

	/**
	 * Each kingdom gets a separate copy, so the two never share one mutable route object.
	 */
	private static void synchronizeRoute(Kingdom exporter, Kingdom importer, KingdomTradeRoute route) {
		exporter.putTradeRoute(route.copy());
		importer.putTradeRoute(route.copy());
	}

	/**
	 * Starts from the first non-null candidate and switches only to a strictly fresher one, so
	 * ties favour first, then second, then fallback. Example: copies with 5 and 6 shipments give
	 * the second. It returns null only when all three are null.
	 */
	private static KingdomTradeRoute chooseCanonical(KingdomTradeRoute first, KingdomTradeRoute second,
			KingdomTradeRoute fallback) {
		KingdomTradeRoute best = first != null ? first : second != null ? second : fallback;
		if (best == null) {
			return null;
		}
		if (second != null && compareFreshness(second, best) > 0) {
			best = second;
		}
		if (fallback != null && compareFreshness(fallback, best) > 0) {
			best = fallback;
		}
		return best.copy();
	}

	/**
	 * Compares in order: shipment count, failed shipment count, last shipment time, then total
	 * transferred. Status and next shipment time are ignored, so a pause on one copy does not make
	 * that copy fresher.
	 */
	private static int compareFreshness(KingdomTradeRoute first, KingdomTradeRoute second) {
		int shipmentCompare = Integer.compare(first.getShipmentCount(), second.getShipmentCount());
		if (shipmentCompare != 0) {
			return shipmentCompare;
		}
		int failureCompare = Integer.compare(first.getFailedShipmentCount(), second.getFailedShipmentCount());
		if (failureCompare != 0) {
			return failureCompare;
		}
		int lastCompare = Long.compare(first.getLastShipmentGameTime(), second.getLastShipmentGameTime());
		if (lastCompare != 0) {
			return lastCompare;
		}
		return Long.compare(first.getTotalTransferred(), second.getTotalTransferred());
	}

	/**
	 * Resource type and kingdom ids are not compared, so those fields alone never trigger a
	 * repair.
	 */
	private static boolean sameState(KingdomTradeRoute first, KingdomTradeRoute second) {
		return first != null && second != null
				&& first.getId().equals(second.getId())
				&& first.getStatus() == second.getStatus()
				&& first.getAmountPerShipment() == second.getAmountPerShipment()
				&& first.getMinimumExporterReserve() == second.getMinimumExporterReserve()
				&& first.getNextShipmentGameTime() == second.getNextShipmentGameTime()
				&& first.getLastShipmentGameTime() == second.getLastShipmentGameTime()
				&& first.getShipmentCount() == second.getShipmentCount()
				&& first.getTotalTransferred() == second.getTotalTransferred()
				&& first.getFailedShipmentCount() == second.getFailedShipmentCount();
	}

	/**
	 * On the first shipment and on every fifth, both directions are set to the higher of the two
	 * values plus one, capped at 100. Example: scores 40 and 43 both become 44. transferNow passes
	 * 1, so each manual transfer counts.
	 */
	private static void improveTradeRelations(Kingdom exporter, Kingdom importer, long currentGameTime,
			int shipmentCount) {
		KingdomDiplomaticRelation firstRelation = exporter.findDiplomaticRelation(importer.getId());
		KingdomDiplomaticRelation secondRelation = importer.findDiplomaticRelation(exporter.getId());
		if (firstRelation == null || secondRelation == null) {
			return;
		}
		if (shipmentCount == 1 || shipmentCount % 5 == 0) {
			int relationScore = Math.min(100, Math.max(firstRelation.getRelationScore(),
					secondRelation.getRelationScore()) + 1);
			int trust = Math.min(100, Math.max(firstRelation.getTrust(), secondRelation.getTrust()) + 1);
			firstRelation.setRelationScore(relationScore, currentGameTime);
			secondRelation.setRelationScore(relationScore, currentGameTime);
			firstRelation.setTrust(trust, currentGameTime);
			secondRelation.setTrust(trust, currentGameTime);
		}
	}

	/**
	 * Marks data dirty even when no kingdom held the route.
	 */
	private static void removeRouteEverywhere(MinecraftServer server, UUID routeId) {
		if (server == null || routeId == null) {
			return;
		}
		for (Kingdom kingdom : KingdomManager.getKingdoms(server)) {
			kingdom.removeTradeRoute(routeId);
		}
		KingdomManager.markDirty(server);
	}

	// Spreads routes over a small per-route offset so they don't all fire on the same tick.
	private static long shipmentInterval(UUID routeId) {
		// Example: base 6000 gives a modulus of min(1200, 600) = 600, so the interval falls
		// between 6000 and 6599. A base under 20 gives modulus 1 and offset 0. floorMod keeps the
		// offset at zero or above for negative hash codes.
		long base = KingdomTradeConfig.SHIPMENT_INTERVAL_TICKS.get();
		long offset = Math.floorMod(routeId == null ? 0 : routeId.hashCode(),
				(int) Math.max(1L, Math.min(1_200L, base / 10L)));
		return base + offset;
	}

	/**
	 * Same per-route spreading as shipmentInterval, with the offset modulus capped at 200. For
	 * example, base 1200 gives offsets 0 to 119.
	 */
	private static long retryInterval(UUID routeId) {
		long base = KingdomTradeConfig.RETRY_INTERVAL_TICKS.get();
		long offset = Math.floorMod(routeId == null ? 0 : routeId.hashCode(),
				(int) Math.max(1L, Math.min(200L, base / 10L)));
		return base + offset;
	}

	/**
	 * Writes only when shipment logging is turned on in the config.
	 */
	private static void log(String message, Object... arguments) {
		if (KingdomTradeConfig.LOG_TRADE_SHIPMENTS.get()) {
			ModMain.LOGGER.info("[Civilization Expansion] " + message, arguments);
		}
	}
}
