/*
 * Works out a premium from a base amount, adding for each schedule the amount exceeds either a
 * fixed amount or a rate per interval step, then lifting the result to the minimum.
 */
package com.alremex.common.models;

import java.util.ArrayList;

public class PolicyCalculator {
	
	private final double minimum;
	private final double maximum;
	private final ArrayList<PolicySchedule> schedules;
	private final double base;
	private final double policyAmount;
	private final double interval;

	public PolicyCalculator(final double minimum, final double maximum, final double interval, final double base, final double policyAmount, final ArrayList<PolicySchedule> schedules) {
		this.minimum = minimum;
		this.maximum = maximum;
		this.base = base;
		this.schedules = schedules;
		this.policyAmount = policyAmount;
		this.interval = interval;
	}
	
	public double calculate() {
		if (policyAmount > maximum) {
			// Any amount above maximum yields NaN instead of a premium.
			return Double.NaN;
		}
		
		double premium = base;
		for (PolicySchedule sched : schedules) {
			if (policyAmount > sched.minInterval) {
				if (!sched.fixedRate.isNaN()) {
					premium += sched.fixedRate;
				} else {
					// Rounds the amount up to a whole interval, caps it at the schedule top and
					// counts the intervals above its bottom. With interval 1000, amount 2500 and a
					// schedule from 0 to 10000 at rate 2, this gives 3 steps and adds 6.
					final double increments = Math.floor((Math.min(Math.ceil(policyAmount / interval) * interval, sched.maxInterval) - sched.minInterval) / interval);
					premium += increments * sched.rate;
				}
			}
		}
		
		if (premium < minimum) {
			premium = minimum;
		}
		
		return premium;
	}
}
