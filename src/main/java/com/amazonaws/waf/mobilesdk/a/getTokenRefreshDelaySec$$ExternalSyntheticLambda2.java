/*
 * Returns a value obtained through a helper call on the owning getTokenRefreshDelaySec, choosing
 * the code path by the integer id given at construction. Every case then reads one of that class's
 * two static counters, adds a fixed constant through an equivalent bitwise expression, and stores
 * the sum modulo 128 in the other counter. Many cases also throw when that sum has a given parity.
 * The counters are the only state shared with getTokenRefreshDelaySec, whose builder() advances
 * them the same way, so the order in which cases run decides which later parity checks pass.
 */
package com.amazonaws.waf.mobilesdk.a;

import com.applovin.impl.a9$$ExternalSyntheticOutline0;

public final class getTokenRefreshDelaySec$$ExternalSyntheticLambda2 implements SDKError {
    /**
     * Selects the switch case in get(). Ids 0 through 18 have their own case, and any other value
     * falls to the default.
     */
    public final int $r8$classId;
    public final getTokenRefreshDelaySec f$0;

    public getTokenRefreshDelaySec$$ExternalSyntheticLambda2(getTokenRefreshDelaySec owner, int i) {
        this.$r8$classId = i;
        this.f$0 = owner;
    }

    // Every case fetches the value first, then runs a bit-twiddled update of the shared state.
    @Override // com.amazonaws.waf.mobilesdk.a.SDKError
    public final com.amazonaws.waf.mobilesdk.b.getValue get() {
        // In every case the bitwise expression reduces to adding a constant. While the counters
        // stay non-negative, the stored result stays within 0 to 127.
        switch (this.$r8$classId) {
            case 0: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int state = getTokenRefreshDelaySec.valueOf_2;
                // Since ~x equals -x - 1 and (s & k) + (s | k) equals s + k, this is valueOf_2 +
                // 97. From the initial valueOf_2 of 0 it gives 97, which is odd, so WAFToken_2
                // becomes 97 and the value is returned.
                int next = (state & 0x61) - ~-(-(state | 0x61)) - 1;
                getTokenRefreshDelaySec.WAFToken_2 = next % 128;
                if (next % 2 == 0) {
                    // throw null raises NullPointerException, so an even sum ends the call without
                    // returning the value already fetched.
                    throw null;
                }
                return value;
            }
            case 1: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                // Plain addition of 83, with no parity check after it.
                int next = getTokenRefreshDelaySec.valueOf_2 + 83;
                getTokenRefreshDelaySec.WAFToken_2 = next % 128;
                return value;
            }
            case 2: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int state = getTokenRefreshDelaySec.valueOf_2;
                // left + right is 2(s | 27) - (s ^ 27), which equals s + 27. For s = 5 that is 62
                // - 30 = 32.
                int left = (state | 0x1b) << 1;
                int right = -(state ^ 0x1b);
                int next = (left ^ right) + ((right & left) << 1);
                getTokenRefreshDelaySec.WAFToken_2 = next % 128;
                return value;
            }
            case 3: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int state = getTokenRefreshDelaySec.valueOf_2;
                int left = (state | 0x3b) << 1;
                int right = -(~state & 0x3b | state & ~0x3b);
                // Same pattern with 0x3b, giving s + 59. For s = 1 the sum 60 is even and throws.
                int next = ((left | right) << 1) - (right ^ left);
                getTokenRefreshDelaySec.WAFToken_2 = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
                return value;
            }
            case 4: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                // Reads WAFToken_2 and writes valueOf_2, the reverse direction of cases 0 to 3.
                int state = getTokenRefreshDelaySec.WAFToken_2;
                int either = state | 0x4f;
                int left = either << 1;
                int right = -(~(state & 0x4f) & either);
                // ~(s & 0x4f) & (s | 0x4f) is s ^ 0x4f, so the sum is s + 79. The initial
                // WAFToken_2 of 1 gives 80.
                int next = (left ^ right) + ((right & left) << 1);
                getTokenRefreshDelaySec.valueOf_2 = next % 128;
                return value;
            }
            case 5: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int state = getTokenRefreshDelaySec.WAFToken_2;
                int both = state & 0x75;
                int either = state | 0x75;
                // both | either is just either, and either ^ both is s ^ 0x75, so next is s + 117.
                // Here an odd result throws, the opposite rule to case 3.
                int next = ((both | either) << 1) - (either ^ both);
                getTokenRefreshDelaySec.valueOf_2 = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                return value;
            }
            case 6: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int state = getTokenRefreshDelaySec.WAFToken_2;
                int either = state | 0x2b;
                // The inner term is s ^ 0x2b, and ~-d - 1 cancels to -d, leaving s + 43.
                int next = (either << 1) - ~-(~(state & 0x2b) & either) - 1;
                getTokenRefreshDelaySec.valueOf_2 = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                return value;
            }
            case 7: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int state = getTokenRefreshDelaySec.valueOf_2;
                // 0x7e is 126, so this is s + 125. From valueOf_2 = 3 the sum is 128, so
                // WAFToken_2 is set to 0 before the even-sum throw.
                int next = (state & 0x7e) + (state | 0x7e) - 1;
                getTokenRefreshDelaySec.WAFToken_2 = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
                return value;
            }
            case 8: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int state = getTokenRefreshDelaySec.WAFToken_2;
                int both = state & 3;
                // rest holds the bits set in only one operand and carry the shared bits doubled.
                // ((rest | carry) << 1) - (rest ^ carry) equals rest + carry, which is s + 3.
                int rest = (state | 3) & ~both;
                int carry = -(-(both << 1));
                int next = ((rest | carry) << 1) - (rest ^ carry);
                getTokenRefreshDelaySec.valueOf_2 = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                return value;
            }
            case 9: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int state = getTokenRefreshDelaySec.WAFToken_2;
                // Same xor-and-doubled-and split, combined as (rest & carry) + (rest | carry),
                // giving s + 41.
                int rest = state & ~0x29 | ~state & 0x29;
                int carry = (state & 0x29) << 1;
                int next = (rest & carry) + (carry | rest);
                getTokenRefreshDelaySec.valueOf_2 = next % 128;
                if (next % 2 != 0) {
                    // Integer division by zero raises ArithmeticException on an odd sum, instead
                    // of a NullPointerException.
                    int trap = 28 / 0;
                }
                return value;
            }
            case 10: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                // Plain addition of 89, with no check.
                int next = getTokenRefreshDelaySec.WAFToken_2 + 89;
                getTokenRefreshDelaySec.valueOf_2 = next % 128;
                return value;
            }
            case 11: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int state = getTokenRefreshDelaySec.WAFToken_2;
                int both = state & 0xd;
                // (s | 0xd) & ~(s & 0xd) is s ^ 0xd, and adding the doubled common bits gives s +
                // 13. For s = 2 the sum 15 is odd and throws.
                int next = ((state | 0xd) & ~both) + (both << 1);
                getTokenRefreshDelaySec.valueOf_2 = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                return value;
            }
            case 12: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int state = getTokenRefreshDelaySec.valueOf_2;
                int both = state & 0x41;
                // (s ^ 0x41) | (s & 0x41) is s | 0x41, and both + either gives s + 65. This case
                // throws on an even sum.
                int either = state ^ 0x41 | both;
                int next = (both & either) + (either | both);
                getTokenRefreshDelaySec.WAFToken_2 = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
                return value;
            }
            case 13: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int shifted = getTokenRefreshDelaySec.valueOf_2 + 86;
                // ~x + 2x equals x - 1, so the result is valueOf_2 + 85.
                int next = ~shifted + (shifted << 1);
                getTokenRefreshDelaySec.WAFToken_2 = next % 128;
                return value;
            }
            case 14: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int state = getTokenRefreshDelaySec.WAFToken_2;
                // The sum of the and and the or is s + 11. An odd result throws.
                int next = (state & 0xb) + (state | 0xb);
                getTokenRefreshDelaySec.valueOf_2 = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                return value;
            }
            case 15: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                // For WAFToken_2 = 1 the sum 46 is even and returns. An odd sum divides by zero
                // below.
                int next = getTokenRefreshDelaySec.WAFToken_2 + 45;
                getTokenRefreshDelaySec.valueOf_2 = next % 128;
                if (next % 2 != 0) {
                    int trap = 35 / 0;
                }
                return value;
            }
            case 16: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int state = getTokenRefreshDelaySec.valueOf_2;
                int both = state & 0x3f;
                int rest = (state | 0x3f) & ~both;
                int carry = -(-(both << 1));
                // Reduces to s + 63, with no parity check.
                int next = (rest ^ carry) + ((rest & carry) << 1);
                getTokenRefreshDelaySec.WAFToken_2 = next % 128;
                return value;
            }
            case 17: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                // s + 31. From WAFToken_2 = 1 the sum 32 passes, while s = 2 gives 33 and divides
                // by zero.
                int next = getTokenRefreshDelaySec.WAFToken_2 + 31;
                getTokenRefreshDelaySec.valueOf_2 = next % 128;
                if (next % 2 != 0) {
                    int trap = 55 / 0;
                }
                return value;
            }
            case 18: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int state = getTokenRefreshDelaySec.WAFToken_2;
                int diff = state ^ 0x39;
                // 2(s | 0x39) - (s ^ 0x39) is s + 57, with no check.
                int next = ((state & 0x39 | diff) << 1) - diff;
                getTokenRefreshDelaySec.valueOf_2 = next % 128;
                return value;
            }
            default: {
                com.amazonaws.waf.mobilesdk.b.getValue value = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int state = getTokenRefreshDelaySec.valueOf_2;
                int both = state & 0x29;
                int rest = (state | 0x29) & ~both;
                int carry = -(-(both << 1));
                // Reached for id 19 and any id outside 0 to 18. Reduces to valueOf_2 + 41, with no
                // check.
                int next = ((rest | carry) << 1) - (rest ^ carry);
                getTokenRefreshDelaySec.WAFToken_2 = next % 128;
                return value;
            }
        }
    }
}
