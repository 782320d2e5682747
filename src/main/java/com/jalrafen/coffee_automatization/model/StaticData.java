package com.jalrafen.coffee_automatization.model;

/**
 * In-memory state shared by the screens for the life of the process: the order being built and
 * the stop list of the current venue. Nothing here is persisted.
 */
public class StaticData {

	private static StaticData instance;

	private CurrentOrder order;
	private StopListPositions stopListPositions;

	private StaticData() {
	}

	public static synchronized StaticData getInstance() {
		if (instance == null)
			instance = new StaticData();
		return instance;
	}

	/**
	 * Never null: an empty order is created on first use.
	 */
	public CurrentOrder getOrder() {
		if (order == null)
			order = new CurrentOrder();
		return order;
	}

	public void setOrder(CurrentOrder order) {
		this.order = order;
	}

	/**
	 * Null until a stop list has been loaded.
	 */
	public StopListPositions getStopListPositions() {
		return stopListPositions;
	}

	public void setStopListPositions(StopListPositions stopListPositions) {
		this.stopListPositions = stopListPositions;
	}
}
