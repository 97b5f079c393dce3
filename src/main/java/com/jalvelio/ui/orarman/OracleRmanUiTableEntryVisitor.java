/*
 * Double dispatch over the three concrete backup entry types.
 */
package com.jalvelio.ui.orarman;

interface OracleRmanUiTableEntryVisitor {

    void visit(final OracleRmanUiServer node);

    void visit(final OracleRmanUiDatabase node);

    void visit(final OracleRmanUiTableSpace node);

    /**
     * Sends every entry kind to one visit(OracleRmanUiNode). That leaves a single abstract method,
     * so callers can pass a lambda cast to Node.
     */
    interface Node extends OracleRmanUiTableEntryVisitor {

        void visit(final OracleRmanUiNode node);

        @Override
        default void visit(final OracleRmanUiServer node) {
            visit((OracleRmanUiNode) node);
        }

        @Override
        default void visit(final OracleRmanUiDatabase node) {
            visit((OracleRmanUiNode) node);
        }

        @Override
        default void visit(final OracleRmanUiTableSpace node) {
            visit((OracleRmanUiNode) node);
        }

    }

    /**
     * All visits do nothing, so a subclass can override only the kinds it handles.
     */
    class Adapter implements OracleRmanUiTableEntryVisitor {

        @Override
        public void visit(final OracleRmanUiServer node) {
        }

        @Override
        public void visit(final OracleRmanUiDatabase node) {
        }

        @Override
        public void visit(final OracleRmanUiTableSpace node) {
        }

    }
}
