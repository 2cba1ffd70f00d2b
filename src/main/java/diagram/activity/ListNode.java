package diagram.activity;

import java.util.ArrayList;
import java.util.List;

import codegen.CodegenException;

/**
 * This class represents a node in an activity or state machine. It can compromise more activities/state in one node.
 *
 *
 */
public class ListNode extends BasicNode {
	// the entries of the list
	private List<ListEntry> entries = new ArrayList<>();

	public ListNode(String id, Activity activity) {
        this.id = id;
        this.activity = activity;

	}

	/**
	 * A list is consisting of list entries. A list entry should have at least a name and a value
	 *
	 *
	 */
	public class ListEntry {
		private String name = ""; // the name of the entry

		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}

		private String value = "";
		private String key = "";

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public void setName(String _name) {
			if (_name != null)
				name = _name;
		}

		public void setValue(String _value) {
			if (_value != null)
				value = _value;
		}

	}


	public List<ListEntry> getEntries() {
		return entries;
	}

	/**
	 * The parameter id becomes the entry's key; idRef is not used by prepend or append.
	 */
	public void prependEntry(String name, String value, String id, String idRef) {
		ListEntry le = new ListEntry();
		le.name = name;
		le.value = value;
		le.key = id;
		entries.add(0, le); // prepend
	}

	/**
	 * If no entry has key idRef, the new entry is dropped without notice. A null key on a scanned
	 * entry throws.
	 */
	public void insertEntryAfter(String name, String value, String id, String idRef) {
		ListEntry le = new ListEntry();
		le.name = name;
		le.value = value;
		le.key = id;

		// search for listEntry with idRef
		for(ListEntry e : entries) {
			// Stops at the first match, so adding to entries during iteration is fine here.
			if(e.key.equals(idRef)) {
				// now insert it after the found entry
				int pos = entries.indexOf(e);
				entries.add(pos+1, le);
				break;
			}
		}
	}


	public void appendEntry(String name, String value, String id, String idRef) {
		ListEntry le = new ListEntry();
		le.name = name;
		le.value = value;
		le.key = id;
		entries.add(le); // append

	}


	public void validate() throws CodegenException {
		// NOP
	}


}
