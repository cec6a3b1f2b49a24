// Stand-in for the analytics core's Config (net.renrira.dc.analytics): the enums and A/B marker its callers use.
package net.renrira.dc.analytics;

public class Config {
    /** Extra header tags; the ordinal plus one names the tag (tag1..tag10). */
    public enum ExtraTagIndex {
        Ext1, Ext2, Ext3, Ext4, Ext5, Ext6, Ext7, Ext8, Ext9, Ext10
    }

    /** L9 data is sent at once, L5 waits for the next upload. */
    public enum DataLevel {
        L5, L9
    }

    public enum SamplingType {
        None, A
    }

    /** The A/B test a record belongs to. */
    public static class AbTest {
        public String testId;
        public String groupId;
    }
}
