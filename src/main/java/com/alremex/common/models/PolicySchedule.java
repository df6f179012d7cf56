/*
 * One premium band: a rate per interval between minInterval and maxInterval, or a fixed amount
 * used instead of that rate.
 */
package com.alremex.common.models;

public class PolicySchedule {

	public final double minInterval;
	public final double maxInterval;
	public final double rate;
	/**
	 * NaN, set by the three-argument constructor, means no fixed amount, so PolicyCalculator
	 * charges rate per step instead.
	 */
	public final Double fixedRate;
	
	public PolicySchedule(final double minInterval, final double maxInterval, final double rate) {
		this.minInterval = minInterval;
		this.maxInterval = maxInterval;
		this.rate = rate;
		this.fixedRate = Double.NaN;
	}
	
	public PolicySchedule(final double minInterval, final double maxInterval, final double rate, final double fixedRate) {
		this.minInterval = minInterval;
		this.maxInterval = maxInterval;
		this.rate = rate;
		this.fixedRate = fixedRate;
	}
}
