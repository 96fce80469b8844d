/*
 * Implements SDKError with one class whose get() result always comes from
 * a9$$ExternalSyntheticOutline0.m, applied to the owning getValue and an empty string. The classId
 * fixed at construction picks a branch. After computing the result, each branch reads one of
 * getValue's two shared static counters, values or WAFToken_2, adds a constant to it (disguised as
 * a bitwise expression) and stores the sum modulo 128 in the other counter. getValue.builder
 * passes ids 0 to 19, which covers cases 0 to 18 and the default.
 */
package com.amazonaws.waf.mobilesdk.a;

import com.applovin.impl.a9$$ExternalSyntheticOutline0;

public final /* synthetic */ class getValue$$ExternalSyntheticLambda2 implements SDKError {
    /**
     * Selects the branch in get(); 19, any larger value and any negative value all reach the
     * default branch.
     */
    public final /* synthetic */ int $r8$classId;
    /**
     * The getValue handed to the result call in every branch.
     */
    public final /* synthetic */ getValue f$0;

    public /* synthetic */ getValue$$ExternalSyntheticLambda2(getValue owner, int classId) {
        this.$r8$classId = classId;
        this.f$0 = owner;
    }

    @Override // com.amazonaws.waf.mobilesdk.a.SDKError
    public final com.amazonaws.waf.mobilesdk.b.getValue get() {
        switch (this.$r8$classId) {
            case 0: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int counter = getValue.WAFToken_2;
                // ((c|57)<<1) - (c^57) equals c + 57, since a|b counts shared bits once and a^b
                // not at all; with WAFToken_2 = 10 this is (59<<1) - 51 = 67, so values becomes
                // 67.
                int next = ((counter | 57) << 1) - (counter ^ 57);
                // Storing the sum modulo 128 keeps each counter in 0 to 127 while it starts
                // nonnegative, so these small additions never overflow int.
                getValue.values = next % 128;
                return result;
            }
            case 1: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int counter = getValue.values;
                int mask = counter & 71;
                // (c|71) & ~(c&71) is c^71 and mask<<1 is the carry, so next is c + 71; from
                // values = 1, this is 70 + 2 = 72.
                int next = ((counter | 71) & ~mask) + (mask << 1);
                getValue.WAFToken_2 = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                return result;
            }
            case 2: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int next = getValue.values + 29;
                getValue.WAFToken_2 = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                return result;
            }
            case 3: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int next = getValue.WAFToken_2 + 103;
                getValue.values = next % 128;
                return result;
            }
            case 4: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int counter = getValue.WAFToken_2;
                int mask = counter & 63;
                // shifted is 2*(c|63) and negated is -(c^63); (a&b)+(a|b) equals a+b, so next is c
                // + 63, e.g. c = 0 gives 126 - 63 = 63.
                int shifted = (counter ^ 63 | mask) << 1;
                int negated = -((counter | 63) & ~mask);
                int next = (shifted & negated) + (negated | shifted);
                getValue.values = next % 128;
                return result;
            }
            case 5: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int next = getValue.values + 65;
                getValue.WAFToken_2 = next % 128;
                if (next % 2 != 0) {
                    int unused = 87 / 0;
                }
                return result;
            }
            case 6: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int next = getValue.values + 69;
                getValue.WAFToken_2 = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                return result;
            }
            case 7: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int next = getValue.values + 53;
                getValue.WAFToken_2 = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                return result;
            }
            case 8: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int counter = getValue.WAFToken_2;
                int mask = counter & 61;
                // The two minus signs cancel and ~x is -x-1, so next is (c&61) + (c|61), which is
                // c + 61; with c = 4 this is 4 + 61 = 65.
                int next = mask - ~-(-(counter ^ 61 | mask)) - 1;
                getValue.values = next % 128;
                return result;
            }
            case 9: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int base = getValue.WAFToken_2 + 72;
                // ~base is -base-1, so next is base - 1, that is WAFToken_2 + 71; from 0, base is
                // 72 and next is 71.
                int next = ~base + (base << 1);
                getValue.values = next % 128;
                if (next % 2 == 0) {
                    int unused = 75 / 0;
                }
                return result;
            }
            case 10: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int counter = getValue.WAFToken_2;
                // (c&68)+(c|68) is c+68, and ~sum + 2*sum is sum - 1, so next is c + 67; from 0
                // the result is 67.
                int sum = (counter & 68) + (counter | 68);
                int next = ~sum + (sum << 1);
                getValue.values = next % 128;
                return result;
            }
            case 11: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int counter = getValue.values;
                // (c&62)+(c|62) is c+62, so next is values + 61; from 1 this is 0 + 63 - 1 = 62.
                int next = (counter & 62) + (counter | 62) - 1;
                getValue.WAFToken_2 = next % 128;
                return result;
            }
            case 12: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int counter = getValue.WAFToken_2;
                int mask = counter & 39;
                // Same sum-and-carry form as case 1, giving WAFToken_2 + 39.
                int next = ((counter | 39) & ~mask) + (mask << 1);
                getValue.values = next % 128;
                return result;
            }
            case 13: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int counter = getValue.WAFToken_2;
                // xor is c^87 and carry is the shared bits shifted left, and adding them gives c +
                // 87.
                int xor = counter & ~87 | ~counter & 87;
                int carry = (87 & counter) << 1;
                int next = (xor & carry) + (carry | xor);
                getValue.values = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
                return result;
            }
            case 14: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int counter = getValue.values;
                int next = ((counter | 107) << 1) - (counter ^ 107);
                getValue.WAFToken_2 = next % 128;
                if (next % 2 != 0) {
                    throw null;
                }
                return result;
            }
            case 15: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int next = getValue.WAFToken_2 + 109;
                getValue.values = next % 128;
                return result;
            }
            case 16: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int counter = getValue.WAFToken_2;
                int mask = counter & 65;
                // Sum-and-carry form again, giving WAFToken_2 + 65.
                int next = ((counter | 65) & ~mask) + (mask << 1);
                getValue.values = next % 128;
                return result;
            }
            case 17: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int counter = getValue.WAFToken_2;
                int mask = counter & 21;
                // 2*(c|21) - (c^21) is c + 21; from 0 this is 42 - 21 = 21.
                int next = ((counter ^ 21 | mask) << 1) - ((counter | 21) & ~mask);
                getValue.values = next % 128;
                if (next % 2 == 0) {
                    throw null;
                }
                return result;
            }
            case 18: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int counter = getValue.WAFToken_2;
                // next is c + 101; with c = 30 this is 4 + 127 = 131, stored in values as 3.
                int next = (counter & 101) + (counter | 101);
                getValue.values = next % 128;
                return result;
            }
            default: {
                com.amazonaws.waf.mobilesdk.b.getValue result = a9$$ExternalSyntheticOutline0.m(this.f$0, "");
                int counter = getValue.values;
                // (c^9 | c&9) is c|9, the second group is c^9, and ~-y is y-1, so next reduces to
                // 2*(c|9) - (c^9), that is values + 9.
                int next = ((counter ^ 9 | counter & 9) << 1) - ~-(~counter & 9 | counter & ~9) - 1;
                getValue.WAFToken_2 = next % 128;
                if (next % 2 != 0) {
                    int unused = 57 / 0;
                }
                return result;
            }
        }
    }
}
