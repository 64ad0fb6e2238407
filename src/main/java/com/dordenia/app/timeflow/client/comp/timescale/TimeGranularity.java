package com.dordenia.app.timeflow.client.comp.timescale;

/**
 * The scales of the time view; the value is the span shown, in minutes. TILE is the tile view,
 * which shows no span.
 */
public enum TimeGranularity {
	DAY(1440L),
	WEEK(7 * 1440L),
	MONTH(30 * 1440L),
	YEAR(365 * 1440L),
	TILE(0L);

	private final Long value;

	private TimeGranularity(Long value) {
		this.value = value;
	}

	public Long getValue() {
		return value;
	}
}
