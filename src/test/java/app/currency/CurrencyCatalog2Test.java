package app.currency;

import static org.junit.Assert.*;

import android.content.Context;

import com.valdanex.selrarex.sdk.recognition.currency.CurrencyGroup;
import com.valdanex.selrarex.sdk.recognition.currency.CurrencySet;
import com.valdanex.selrarex.sdk.recognition.currency.Denomination;

import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrencyCatalog2Test {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void catalogueListsExistingSetsOnceEachWithTheirOwnNotesAndFindsThemByCode() {
		CurrencyCatalog catalog = SourceFactory.instance.createProvider();
		Set<String> codes = new HashSet<>();
		int notes = 0;
		for (CurrencyGroup group : catalog.getCurrencyGroups()) {
			assertFalse(group.getName(context).isEmpty());
			assertFalse(group.getCurrencies().isEmpty());
			for (CurrencySet set : group.getCurrencies()) {
				assertNotNull("a group names a set that does not exist", set);
				assertTrue("twice: " + set.getCode(), codes.add(set.getCode()));
				assertFalse(set.getName(context).isEmpty());
				assertFalse(set.getDenominations().isEmpty());
				// The recogniser's outputs map onto this set's own notes, inside the model's outputs.
				for (Map.Entry<Integer, Denomination> output : set.getNeuralNetworkIdMapper$cashreadersdk_corvusRelease().entrySet()) {
					assertTrue(set.getCode() + " output " + output.getKey(), set.getDenominations().contains(output.getValue()));
					assertTrue(set.getCode() + " output " + output.getKey(), output.getKey() < set.getNeuralNetworkSetting$cashreadersdk_corvusRelease().getObjectCount());
				}
				notes += set.getDenominations().size();
			}
		}
		assertFalse(catalog.getCurrencySets().contains(catalog.defaultCurrencySet()));
		assertEquals(codes.size(), (int) (Integer) catalog.currencySetCount.getValue());
		assertEquals(notes, (int) (Integer) catalog.denominationCount.getValue());

		// By code (the ISO codes are hidden strings): a listed set, the default (bulk) set, unknown none.
		assertSame(EurCurrencySet.INSTANCE, catalog.findCurrencySetByCode(EurCurrencySet.INSTANCE.getCode()));
		assertSame(BulkCurrencySet.INSTANCE, catalog.findCurrencySetByCode(BulkCurrencySet.INSTANCE.getCode()));
		assertNull(catalog.findCurrencySetByCode("XXX"));

		// Free version: only the notes marked free, lowest first; mixed sets name the currency.
		CurrencySet euro = EurCurrencySet.INSTANCE;
		assertEquals(Arrays.asList(EurDenominations.eur5, EurDenominations.eur10), euro.getFreeDenomination());
		String note = euro.getFreeVersionRestrictionDescription(context);
		assertTrue(note, note.startsWith("The free version recognizes only these notes: 5"));

		// A note's spoken value without and with its currency.
		assertEquals("5", EurDenominations.eur5.getReadValue(context));
		assertEquals("5 Euro", EurDenominations.eur5.getReadValueCurrency(context));
		assertEquals("5", EurDenominations.eur5.formatValue());
	}

	@Test
	public void recognisedNotesAreToldByTheirOwnValue() {
		assertEquals("2 Ukrainian hryvnia", UkrainianHryvniaSet.INSTANCE.getNeuralNetworkIdMapper$cashreadersdk_corvusRelease().get(6).getReadValueCurrency(context));
		assertEquals("500", EmiratiDirhamSet.instance.getNeuralNetworkIdMapper$cashreadersdk_corvusRelease().get(7).getReadValue(context));
	}

	@Test
	public void bulkTableKeepsItsIdsAndMapsEachNoteOnce() {
		Map<Integer, Denomination> table = DenominationTable.denominationsById();
		Set<Integer> unused = new HashSet<>(Arrays.asList(44, 155, 156, 157, 158, 159, 160, 545));
		IdentityHashMap<Denomination, Integer> seen = new IdentityHashMap<>();
		for (int id = 0; id < DenominationTable.recognitionConfig.getObjectCount(); id++) {
			Denomination note = table.get(id);
			if (unused.contains(id)) { assertNull("id " + id, note); continue; }
			assertNotNull("id " + id, note);
			Integer before = seen.put(note, id);
			assertNull("id " + id + " repeats id " + before, before);
		}
		assertEquals(650, table.size());
		assertSame(DenominationTable.denominationsById(), BulkCurrencySet.INSTANCE.getNeuralNetworkIdMapper$cashreadersdk_corvusRelease());
		// Ids follow the holders in order: the first and last ones.
		assertSame(EmiratiDirhamDenominations.getTenDirham(), table.get(0));
		assertSame(ZambianKwachaDenominations.getFiftyKwacha(), table.get(657));
	}
}
