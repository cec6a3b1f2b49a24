/*
 * Parses a version string into a tree of numeric, qualifier and nested-list items, and orders
 * versions by walking two trees side by side. parse splits at dots, dashes and switches between
 * digits and letters, then trims trailing zero-like items, so 1.0.0 and 1 share the canonical text
 * (1). Items order as qualifier, then nested list, then number. When one side runs out, the
 * leftover item is compared against a missing one. equals and hashCode use the canonical text,
 * while toString returns the input.
 */
package launcher;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Properties;
import java.util.Stack;

public class Version implements Comparable {
    private String source;
    /**
     * Bracketed text of the trimmed tree, for example (1,2,beta,3) for 1.2-beta3. It is the only
     * input to equals and hashCode.
     */
    private String canonical;
    private ItemList root;

    /**
     * kind() returns 0 for numbers, 1 for qualifiers and 2 for lists, and each compareItem
     * switches on it. compareItem(null) compares against the missing item of a shorter list.
     */
    private interface Item {
        int compareItem(Item item);

        boolean isZero();

        int kind();
    }

    private static class NumericItem implements Item {
        private static final BigInteger ZERO = new BigInteger("0");
        /**
         * Shared zero item, added for an empty segment such as the middle of 1..2.
         */
        public static final NumericItem DEFAULT = new NumericItem();
        /**
         * BigInteger lets digit runs of any length parse without overflow, for example
         * 99999999999999999999.
         */
        private final BigInteger value;

        private NumericItem() {
            this.value = ZERO;
        }

        public NumericItem(String digits) {
            this.value = new BigInteger(digits);
        }

        public boolean isZero() {
            return ZERO.equals(this.value);
        }

        public int kind() {
            return 0;
        }

        public int compareItem(Item item) {
            if (item == null) {
                // Against a missing item, any nonzero number is greater and zero is equal, which
                // makes 1.0 compare equal to 1.
                return !ZERO.equals(this.value) ? 1 : 0;
            } else {
                switch (item.kind()) {
                    case 0:
                        return this.value.compareTo(((NumericItem) item).value);
                    case 1:
                    // Numbers rank above both qualifiers and nested lists.
                    case 2:
                        return 1;
                    default:
                        throw new RuntimeException("invalid item: " + item.getClass());
                }
            }
        }

        public String toString() {
            return this.value.toString();
        }
    }

    private static class StringItem implements Item {
        /**
         * The position in this array is the rank. The empty qualifier stands for a plain release
         * and falls between snapshot and sp.
         */
        private static final String[] qualifiers = new String[]{"alpha", "beta", "milestone", "rc", "snapshot", "", "sp"};
        private static final List<String> qualifierList = Arrays.asList(qualifiers);
        private static final Properties aliases = new Properties();
        /**
         * Rank of the empty qualifier as a string, "5", used as the release point when comparing
         * against a missing item.
         */
        private static final String releaseIndex;
        private String value;

        public StringItem(String qualifier, boolean followedByDigit) {
            // A single letter counts as an abbreviation only when digits follow it. For example,
            // 1a2 yields alpha, while 1-a stays a.
            if (followedByDigit && qualifier.length() == 1) {
                switch (qualifier.charAt(0)) {
                    case 'a':
                        qualifier = "alpha";
                        break;
                    case 'b':
                        qualifier = "beta";
                        break;
                    case 'm':
                        qualifier = "milestone";
                        break;
                }
            }
            // Aliases apply after the letter expansion: ga and final become the empty release
            // qualifier, and cr becomes rc. Anything else is kept as given.
            this.value = aliases.getProperty(qualifier, qualifier);
        }

        public int kind() {
            return 1;
        }

        public boolean isZero() {
            // True for the release qualifier, so a trailing ga or final is trimmed like a trailing
            // zero.
            return sortKey(this.value).compareTo(releaseIndex) == 0;
        }

        public static String sortKey(String qualifier) {
            int indexOf = qualifierList.indexOf(qualifier);
            // Known qualifiers map to their index digit and unknown ones to 7-name. The keys
            // compare as strings, so unknown qualifiers sort after all known ones and
            // alphabetically among themselves; for example, foo becomes 7-foo.
            return indexOf == -1 ? qualifierList.size() + "-" + qualifier : String.valueOf(indexOf);
        }

        public int compareItem(Item item) {
            if (item == null) {
                // Against a missing item, only qualifiers ranked after release come out greater.
                // For example, alpha gives "0" against "5", which is negative, so 1-alpha sorts
                // before 1.
                return sortKey(this.value).compareTo(releaseIndex);
            }
            switch (item.kind()) {
                case 0:
                    return -1;
                case 1:
                    return sortKey(this.value).compareTo(sortKey(((StringItem) item).value));
                case 2:
                    // Qualifiers rank below both numbers and nested lists.
                    return -1;
                default:
                    throw new RuntimeException("invalid item: " + item.getClass());
            }
        }

        public String toString() {
            return this.value;
        }

        static {
            aliases.put("ga", "");
            aliases.put("final", "");
            aliases.put("cr", "rc");
            releaseIndex = String.valueOf(qualifierList.indexOf(""));
        }
    }

    private static class ItemList extends ArrayList<Item> implements Item {
        public int kind() {
            return 2;
        }

        public boolean isZero() {
            // Only an empty list counts as zero, so trimming can remove a nested list only after
            // its own contents have been trimmed away.
            return size() == 0;
        }

        void removeTrailingZeros() {
            ListIterator<Item> listIterator = listIterator(size());
            // Walks back from the end and stops at the first nonzero item, so zeros in the middle,
            // as in 1.0.1, stay.
            while (listIterator.hasPrevious() && listIterator.previous().isZero()) {
                listIterator.remove();
            }
        }

        public int compareItem(Item item) {
            int result = 0;
            if (item == null) {
                if (size() != 0) {
                    // A list compared against a missing item takes the sign of its first element
                    // only.
                    result = get(0).compareItem(null);
                }
                return result;
            }
            switch (item.kind()) {
                case 0:
                    return -1;
                case 1:
                    // Lists sit between qualifiers and numbers.
                    return 1;
                case 2:
                    Iterator<Item> iterator = iterator();
                    Iterator<Item> otherIterator = ((ItemList) item).iterator();
                    while (iterator.hasNext() || otherIterator.hasNext()) {
                        Item left = iterator.hasNext() ? iterator.next() : null;
                        Item right = otherIterator.hasNext() ? otherIterator.next() : null;
                        // When this side has run out, the other side does the comparison and the
                        // sign is flipped. For example, 1 against 1.1 gives -(1 against missing) =
                        // -1.
                        if (left == null) {
                            if (right == null) {
                                result = 0;
                            } else {
                                result = right.compareItem(left) * -1;
                            }
                        } else {
                            result = left.compareItem(right);
                        }
                        // The first unequal position decides, and equal positions all the way
                        // through give 0.
                        if (result != 0) {
                            break;
                        }
                    }
                    return result;
                default:
                    throw new RuntimeException("invalid item: " + item.getClass());
            }
        }

        public String toString() {
            StringBuilder stringBuilder = new StringBuilder("(");
            Iterator iterator = iterator();
            while (iterator.hasNext()) {
                stringBuilder.append(iterator.next());
                if (iterator.hasNext()) {
                    stringBuilder.append(',');
                }
            }
            stringBuilder.append(')');
            return stringBuilder.toString();
        }
    }

    /**
     * The raw Comparable means any non-Version argument throws ClassCastException, and null throws
     * NullPointerException.
     */
    public int compareTo(Object other) {
        return compareVersion((Version) other);
    }

    public Version(String version) {
        parse(version);
    }

    /**
     * Replaces source, root and canonical, so calling parse again reuses the instance for a new
     * string. A null string throws NullPointerException.
     */
    public final void parse(String version) {
        this.source = version;
        this.root = new ItemList();
        // Lowercasing with a fixed locale keeps letter case from affecting results, so 1-RC1
        // equals 1-rc1.
        version = version.toLowerCase(Locale.ENGLISH);
        ItemList itemList = this.root;
        // Holds every list opened during parsing, so all of them get trimmed at the end.
        Stack<ItemList> stack = new Stack<>();
        stack.push(itemList);
        boolean isDigit = false;
        int index = 0;
        int startIndex = 0;
        while (index < version.length()) {
            char charAt = version.charAt(index);
            if (charAt == '.') {
                // An empty segment, such as between the dots of 1..2, becomes a zero item.
                if (index == startIndex) {
                    itemList.add(NumericItem.DEFAULT);
                } else {
                    itemList.add(toItem(isDigit, version.substring(startIndex, index)));
                }
                startIndex = index + 1;
            } else if (charAt == '-') {
                if (index == startIndex) {
                    itemList.add(NumericItem.DEFAULT);
                } else {
                    itemList.add(toItem(isDigit, version.substring(startIndex, index)));
                }
                startIndex = index + 1;
                // Only a numeric token before the dash trims the current list. For example, 1.0-2
                // becomes (1,(2)) because the 0 is dropped before the sublist is added.
                if (isDigit) {
                    itemList.removeTrailingZeros();
                    // a digit after '-' opens a nested list
                    if (startIndex < version.length() && Character.isDigit(version.charAt(startIndex))) {
                        ItemList subList = new ItemList();
                        itemList.add(subList);
                        stack.push(subList);
                        itemList = subList;
                    }
                }
            } else if (Character.isDigit(charAt)) {
                // A switch from letters to digits ends a qualifier token, which is marked as
                // followed by a digit so the one-letter abbreviations apply.
                if (!isDigit && index > startIndex) {
                    itemList.add(new StringItem(version.substring(startIndex, index), true));
                    startIndex = index;
                }
                isDigit = true;
            } else {
                // A switch from digits to letters ends a number, so 1beta parses as (1,beta)
                // without any separator.
                if (isDigit && index > startIndex) {
                    itemList.add(toItem(true, version.substring(startIndex, index)));
                    startIndex = index;
                }
                isDigit = false;
            }
            index++;
        }
        // Adds the final token unless the string ended on a separator.
        if (version.length() > startIndex) {
            itemList.add(toItem(isDigit, version.substring(startIndex)));
        }
        // Pops the innermost lists first, so a nested list emptied by its own trimming counts as
        // zero when its parent is trimmed.
        while (!stack.isEmpty()) {
            stack.pop().removeTrailingZeros();
        }
        this.canonical = this.root.toString();
    }

    private static Item toItem(boolean isDigit, String text) {
        return isDigit ? new NumericItem(text) : new StringItem(text, false);
    }

    public int compareVersion(Version version) {
        // Delegates to the list comparison of the two trees. A null argument throws
        // NullPointerException.
        return this.root.compareItem(version.root);
    }

    public String toString() {
        // Returns the input as given, not the canonical form.
        return this.source;
    }

    public boolean equals(Object other) {
        // Compares canonical text, so 1.0 and 1-final both equal 1.
        return (other instanceof Version) && this.canonical.equals(((Version) other).canonical);
    }

    public int hashCode() {
        return this.canonical.hashCode();
    }
}
