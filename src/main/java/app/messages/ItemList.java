/*
 * Holds an unmodifiable list of Item values, filled either by the private constructor that reads a
 * cd.e_2 input or by the nested Builder. The reading constructor collects items into its own list
 * and passes every tag other than 0 and 10 to q, together with an output wrapped around a local
 * unknown-field builder. The Builder shares lists with messages and copies one only before its
 * first in-place change, tracked by bit 0 of mutable_bitField0_. The serialized size and the h()
 * result are each computed once and cached.
 */
package app.messages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ItemList extends cd.i_2
        implements cd.r {
    public static cd.s_2<ItemList> PARSER =
            new cd.b_2<ItemList>() {
                @Override
                public ItemList c(
                        cd.e_2 input,
                        cd.g_2 extensionRegistry)
                        throws cd.k_2 {
                    return new ItemList(input, extensionRegistry);
                }
            };
    /**
     * Shared empty instance built without reading input; the static block below gives it an empty
     * items list, and Builder.n returns at once when asked to merge it.
     */
    private static final ItemList defaultInstance = new ItemList(true);

    static {
        defaultInstance.initFields();
    }

    private final cd.d_2 unknownFields;
    /**
     * Cache for h(): -1 means not computed yet and 1 means true; nothing here ever stores 0.
     */
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    /**
     * Loops on the value from input.K(): 0 stops the loop, 10 appends one Item read through
     * Item.PARSER, and any other value goes to q, with a false result also stopping the loop. The
     * finally block runs even when reading fails, so the fields are settled before the exception
     * leaves.
     */
    private ItemList(cd.e_2 input, cd.g_2 extensionRegistry) throws cd.k_2 {
        initFields();
        cd.d_2.b_2 unknownFields = cd.d_2.E();
        cd.f_2 output = cd.f_2.J(unknownFields, 1);
        int mutable_bitField0_ = 0;

        try {
            boolean done = false;
            while (!done) {

                int tag = input.K();
                switch (tag) {
                    case 0:
                        done = true;
                        break;

                    default: {
                        if (!q(input, output, extensionRegistry, tag)) {
                            done = true;
                        }
                        break;
                    }
                    // field 1, length-delimited: one more Item
                    case 10: {
                        // The first Item replaces the shared empty list with a new ArrayList and
                        // sets bit 0; later Items reuse it, so three tag-10 entries give one list
                        // of three.
                        if ((mutable_bitField0_ & 0x00000001) != 0x00000001) {
                            items_ = new ArrayList<Item>();
                            mutable_bitField0_ |= 0x00000001;
                        }
                        items_.add(input.u(Item.PARSER, extensionRegistry));
                        break;
                    }
                }
            }
        } catch (cd.k_2 e) {
            // The partly built message is handed to e.i before rethrowing; Builder.T casts e.a()
            // to ItemList and merges it when it is non-null.
            throw e.i(this);
        } catch (java.io.IOException e) {
            throw new cd.k_2(
                    e.getMessage()).i(this);
        } finally {
            // Only a list this constructor created is wrapped; if no tag 10 arrived, items_ is
            // still the empty list from initFields.
            if ((mutable_bitField0_ & 0x00000001) == 0x00000001) {
                items_ = Collections.unmodifiableList(items_);
            }
            try {
                output.I();
            } catch (java.io.IOException e) {

            } finally {
                this.unknownFields = unknownFields.t();
            }
            n();
        }
    }

    private ItemList(cd.i_2.b_2 builder) {
        super(builder);
        this.unknownFields = builder.m();
    }

    private ItemList(boolean noInit) {
        this.unknownFields = cd.d_2.q;
    }

    public static ItemList getDefaultInstance() {
        return defaultInstance;
    }

    public static Builder newBuilder() {
        return Builder.create();
    }

    public static Builder newBuilderFrom(ItemList prototype) {
        return newBuilder().n(prototype);
    }

    private void initFields() {
        items_ = Collections.emptyList();
    }

    @Override
    public Builder d() {
        return newBuilder();
    }

    @Override
    public Builder b() {
        return newBuilderFrom(this);
    }

    /**
     * Sums cd.f_2.s(1, item) over every Item, adds unknownFields.size() and caches the total.
     * Because -1 is the "not computed" marker, a message with no items and a size-0 unknownFields
     * caches 0 and returns early on the next call.
     */
    @Override
    public int c() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        for (int i = 0; i < items_.size(); i++) {
            size += cd.f_2
                    .s(1, items_.get(i));
        }
        size += unknownFields.size();
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    public void e(cd.f_2 output)
            throws java.io.IOException {
        c();
        for (int i = 0; i < items_.size(); i++) {
            output.d0(1, items_.get(i));
        }
        output.i0(unknownFields);
    }

    @Override
    public cd.s_2<ItemList> f() {
        return PARSER;
    }

    /**
     * Nothing is checked before the cache is set to 1, so each call returns true.
     */
    @Override
    public final boolean h() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized == 1) return true;
        if (isInitialized == 0) return false;

        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Always Collections.emptyList or an unmodifiableList wrapper once a message is handed out, so
     * callers of getItemsList cannot add to it.
     */
    private List<Item> items_;

    public List<Item> getItemsList() {
        return items_;
    }

    public int getItemsCount() {
        return items_.size();
    }

    public static final class Builder extends
            cd.i_2.b_2<
                    ItemList, Builder>
            implements cd.r {
        /**
         * Bit 0 set means items_ is this builder's own ArrayList and may change in place; clear
         * means it is shared with a message or is the empty list.
         */
        private int mutable_bitField0_ = 0;
        private List<Item> items_ = Collections.emptyList();

        private Builder() {
            maybeForceBuilderInitialization();
        }

        private static Builder create() {
            return new Builder();
        }

        private void ensureItemsIsMutable() {
            if ((mutable_bitField0_ & 0x00000001) != 0x00000001) {
                items_ = new ArrayList<Item>(items_);
                mutable_bitField0_ |= 0x00000001;
            }
        }

        @Override
        public Builder clone() {
            return create().n(buildPartial());
        }

        @Override
        public ItemList g() {
            ItemList result = buildPartial();
            if (!result.h()) {
                throw cd.a_2.a_3.k(result);
            }
            return result;
        }

        /**
         * When the builder owns its list, the list is wrapped unmodifiable and bit 0 is cleared
         * before it is given to the result, so a later merge into this builder copies the list
         * instead of changing the built message.
         */
        public ItemList buildPartial() {
            ItemList result = new ItemList(this);
            if ((mutable_bitField0_ & 0x00000001) == 0x00000001) {
                items_ = Collections.unmodifiableList(items_);
                mutable_bitField0_ = (mutable_bitField0_ & ~0x00000001);
            }
            result.items_ = items_;
            return result;
        }

        @Override
        public Builder T(cd.e_2 input, cd.g_2 extensionRegistry) throws IOException {
            ItemList parsedMessage = null;
            try {
                parsedMessage = PARSER.c(input, extensionRegistry);
            } catch (cd.k_2 e) {
                parsedMessage = (ItemList) e.a();
                throw e;
            } finally {
                if (parsedMessage != null) {
                    n(parsedMessage);
                }
            }
            return this;
        }

        /**
         * Appends other's items after this builder's: with [A] here and [B, C] in other, the
         * result is [A, B, C]. When this builder holds none, it shares other's list and clears bit
         * 0 rather than copying.
         */
        @Override
        public Builder n(ItemList other) {
            if (other == ItemList.getDefaultInstance()) return this;
            if (!other.items_.isEmpty()) {
                if (items_.isEmpty()) {
                    items_ = other.items_;
                    mutable_bitField0_ = (mutable_bitField0_ & ~0x00000001);
                } else {
                    ensureItemsIsMutable();
                    items_.addAll(other.items_);
                }
            }
            o(m().g(other.unknownFields));
            return this;
        }

        private void maybeForceBuilderInitialization() {
        }
    }
}
