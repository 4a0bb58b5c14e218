/*
 * Pairs a ResolveInfo with a mutable weight and orders, compares and hashes by that weight alone,
 * so two entries with equal weights are equal whatever their ResolveInfo.
 */
package com.peldatia;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class WeightedResolveInfo implements Comparable {
    public final ResolveInfo resolveInfo;
    public float weight;
    final IntentHistoryModel owner;

    public WeightedResolveInfo(IntentHistoryModel intentHistoryModel, ResolveInfo resolveInfo) {
        this.owner = intentHistoryModel;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public final int compareTo(Object obj) {
        // Subtracting this entry's bits from the other's sorts heavier first for non-negative
        // weights; e.g. this 2.0f against 1.0f gives a negative value.
        return Float.floatToIntBits(((WeightedResolveInfo) obj).weight) - Float.floatToIntBits(this.weight);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Float.floatToIntBits(this.weight) == Float.floatToIntBits(((WeightedResolveInfo) obj).weight);
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(this.weight) + 31;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        stringBuilder.append("resolveInfo:").append(this.resolveInfo.toString());
        // BigDecimal prints the float's exact binary value, e.g. 0.1f appears as
        // 0.100000001490116119384765625.
        stringBuilder.append("; weight:").append(new BigDecimal(this.weight));
        stringBuilder.append("]");
        return stringBuilder.toString();
    }
}
