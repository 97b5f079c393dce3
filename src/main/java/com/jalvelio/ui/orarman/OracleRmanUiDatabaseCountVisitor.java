/*
 * A table-entry visitor that counts databases. Only the database override increments the count,
 * and because the count starts at zero and is never reset, one instance keeps accumulating across
 * visits.
 */
package com.jalvelio.ui.orarman;

class OracleRmanUiDatabaseCountVisitor extends OracleRmanUiTableEntryVisitor.Adapter {
    private int databaseCount = 0;

    OracleRmanUiDatabaseCountVisitor() {
    }

    int getDatabaseCount() {
        return this.databaseCount;
    }

    @Override
    public void visit(OracleRmanUiDatabase node) {
        this.databaseCount++;
    }
}
