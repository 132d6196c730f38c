package com.module.fzztlibrary.data;

import java.util.List;

/**
 * Decoded ZT plan: one item per business code, each with its key/value variables.
 */
public class ZTItemData {
    public List<Item> items;

    public static class Item {
        public String business_code;
        public String version_id_str;
        public List<Variable> variables;
    }

    public static class Variable {
        public String var_key;
        public String var_value;
    }
}
