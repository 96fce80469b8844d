/*
 * Checks that a mapped sequence joins with the separator and that an empty sequence joins to "".
 * It also checks that take gives the first n elements, all of them when n exceeds the length, and
 * none for 0.
 */
package kotlin.sequences;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class SequencesKtTest {
	@Test
	public void joinTakeAndToListGiveTheSequencesElements() {
		Sequence<Integer> tens = SequencesKt.map(SequencesKt.sequenceOf(1, 2, 3, 4), x -> x * 10);
		assertEquals("10, 20, 30, 40", SequencesKtKt.joinToString(tens, ", "));
		assertEquals("", SequencesKtKt.joinToString(SequencesKt.emptySequence(), ", "));
		assertEquals(List.of(10, 20), SequencesKtKt.toList(SequencesKtKt.take(tens, 2)));
		assertEquals(List.of(10, 20, 30, 40), SequencesKtKt.toList(SequencesKtKt.take(tens, 9)));
		assertEquals(List.of(), SequencesKtKt.toList(SequencesKtKt.take(tens, 0)));
	}
}
