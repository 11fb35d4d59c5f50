/*
 * Declares a data access contract: discovering schemas, building, parsing or compiling queries,
 * running them to get DataSet results, and looking up columns and tables by qualified label. Only
 * signatures are declared here, so how schemas are cached or queries run depends on each
 * implementation.
 */
package org.apache.metamodel;

import org.apache.metamodel.data.DataSet;
import org.apache.metamodel.query.CompiledQuery;
import org.apache.metamodel.query.Query;
import org.apache.metamodel.query.builder.InitFromBuilder;
import org.apache.metamodel.schema.Column;
import org.apache.metamodel.schema.Schema;
import org.apache.metamodel.schema.Table;

/**
 * Represents the primary interface for MetaModel in order to configure
 * querying, schema retrieval etc.
 */
public interface DataContext {

    /**
     * Returning the context allows chained calls such as refreshSchemas().getSchemas().
     */
    public DataContext refreshSchemas();

    public Schema[] getSchemas() throws MetaModelException;

    public String[] getSchemaNames() throws MetaModelException;

    public Schema getDefaultSchema() throws MetaModelException;

    public Schema getSchemaByName(String name) throws MetaModelException;

    public InitFromBuilder query();

    public Query parseQuery(String queryString) throws MetaModelException;

    public DataSet executeQuery(Query query) throws MetaModelException;

    /**
     * The resulting CompiledQuery is what executeQuery(CompiledQuery, Object...) accepts; that
     * overload takes values at execution time rather than a Query.
     */
    public CompiledQuery compileQuery(Query query) throws MetaModelException;

    public DataSet executeQuery(CompiledQuery compiledQuery, Object... values);

    public DataSet executeQuery(String queryString) throws MetaModelException;

    public Column getColumnByQualifiedLabel(String columnName);

    public Table getTableByQualifiedLabel(String tableName);
}
