import java.util.ArrayList;

/////////////////////////////////////////////////////////////////////////////////////////
//
//	 class MetaDataCompareList
//	 - the metadata criteria of a search, built by SearchWindow: per member its name,
//	   type, the value to compare with (as in MetaDataList) and how to compare
//	 - a picture passes when its MetaDataList meets every criterion
//
/////////////////////////////////////////////////////////////////////////////////////////
public class MetaDataCompareList
{
	static final int DONT_CARE = 0;
	static final int EQUALS = 1;
	static final int LESS_THAN = 2;
	static final int GREATER_THAN = 3;

	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<Integer> types = new ArrayList<Integer>();
	private ArrayList<Number> values = new ArrayList<Number>();
	/**
	 * The four lists run in parallel: index i of each describes the same criterion.
	 */
	private ArrayList<Integer> sels = new ArrayList<Integer>();

	/** sel: 0 don't care, 1 equals, 2 is less than, 3 is greater than. A number (type 1) of -1 is an empty field: no criterion. */
	public void addMember(String name, int type, Number value, int sel)
	{
		names.add(name);
		types.add(type);
		values.add(value);
		sels.add(sel);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	//	 Name:        match
	//	 Description: true when the values in mdl meet every criterion. A value that is
	//	              not filled in (-1, or no such member) fails a criterion only when
	//	              complete is true.
	/////////////////////////////////////////////////////////////////////////////////////
	public boolean match(MetaDataList mdl, boolean complete)
	{
		for(int i = 0; i < names.size(); i++) {
			int sel = sels.get(i);
			// This is read before the DONT_CARE test, so every criterion needs a non-null value,
			// even one that is skipped.
			double want = values.get(i).doubleValue();
			if(sel == DONT_CARE || (types.get(i) == 1 && want == -1)) {
				continue;
			}
			// Name and type must both match, so a member whose type has changed counts as missing.
			Number v = mdl.getValue(names.get(i), types.get(i));
			if(v == null || v.doubleValue() == -1) {
				if(complete) {
					return false;
				}
				continue;
			}
			double have = v.doubleValue();
			// LESS_THAN and GREATER_THAN are strict: with want 5 and have 5, both fail.
			if((sel == EQUALS && have != want) || (sel == LESS_THAN && !(have < want)) ||
					(sel == GREATER_THAN && !(have > want))) {
				return false;
			}
		}
		return true;
	}
}
