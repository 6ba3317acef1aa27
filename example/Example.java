/*
 * The library's short example: builds enumerations and a Flow from literal input, reduces them
 * and prints the results. Run it as the README says.
 */
import com.e1c.base.collection.IFlow;
import com.e1c.core.collection.En;
import com.e1c.core.collection.EnumConcatenated;
import com.e1c.core.collection.Flow;
import com.e1c.core.collection.OneEn;

import java.util.Arrays;
import java.util.Comparator;

public class Example
{
	public static void main(String[] args)
	{
		EnumConcatenated<Integer> numbers = new EnumConcatenated<>(En.fromArray(5, 3), En.fromRange(10, 5, 3));
		System.out.println("concatenated: " + En.toList(numbers));
		System.out.println("last of a..e: " + OneEn.of(En.fromChars("abcde")).last());

		IFlow<String> words = Flow.of(Arrays.asList("flow", "reduce", "map", "filter", "take"));
		IFlow<Integer> lengths = words.filter(w -> w.length() > 3).map(String::length);
		System.out.println("lengths: " + lengths.reduce().toList());
		System.out.println("sum: " + lengths.reduce().toSum(0, Integer::sum));
		System.out.println("min/max: " + lengths.reduce().toMinMax(Comparator.naturalOrder()).min
			+ "/" + lengths.reduce().toMinMax(Comparator.naturalOrder()).max);
		System.out.println("by length: " + words.reduce().groupBy(String::length));
	}
}
