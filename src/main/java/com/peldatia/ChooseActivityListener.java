/*
 * One method; returning false leaves the chosen target to IntentHistoryModel.
 */
package com.peldatia;

/**
 * May take over the choice of a share target; true keeps IntentHistoryModel from returning it.
 */
interface ChooseActivityListener {

	boolean interceptChoice();
}
