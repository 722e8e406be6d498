/*
 * Places a signature in the document. Keyword placement is the only kind: build the rule with
 * getInstance, then call setKWRule, because getInstance leaves kwRule null.
 */
package cn.org.bjca.anysign.android.api.core;

/**
 * Where a signature goes in the document.
 */
public class SignRule {

    /**
     * TYPE_KEY_WORD is the only rule type, matching the only nested rule class.
     */
    public enum SignRuleType {
        TYPE_KEY_WORD
    }

    public SignRuleType ruleType;
    public KWRule kwRule;

    public static SignRule getInstance(SignRuleType ruleType) {
        SignRule rule = new SignRule();
        rule.ruleType = ruleType;
        return rule;
    }

    public void setKWRule(KWRule kwRule) {
        this.kwRule = kwRule;
    }

    /**
     * Places the signature by a keyword: beside its kwIndex-th occurrence, offset pixels away, on page pageNo.
     */
    public static class KWRule {

        /**
         * Placement to the right of the keyword is the only alignment defined, with offset giving
         * the gap.
         */
        public enum SigAlignMethod {
            to_right_of_keyword
        }

        public String keyWord;
        public SigAlignMethod alignMethod;
        public int offset;
        public int kwIndex;
        public int pageNo;

        public KWRule(String keyWord, SigAlignMethod alignMethod, int offset, int kwIndex, int pageNo) {
            this.keyWord = keyWord;
            this.alignMethod = alignMethod;
            this.offset = offset;
            this.kwIndex = kwIndex;
            this.pageNo = pageNo;
        }
    }
}
