/*
 * Reads Operation rows from the local ActiveAndroid store, can narrow them by filter selections,
 * and sends the catalog request for operations over the network. The filtered getters load
 * operations by type, take either the enabled filters from FilterDataSource or the pending ones
 * from FilterManager, and pass both through getMatchedOperations, which asks checkOperation and
 * then checkOperationFilter about each operation.
 */
package com.garrinia.levoyage.datasource;

import com.activeandroid.query.Select;
import com.android.volley.Response;
import com.garrinia.levoyage.manager.FilterManager;
import com.garrinia.levoyage.model.Filter;
import com.garrinia.levoyage.model.Operation;
import com.garrinia.levoyage.network.Requestable;
import com.garrinia.levoyage.network.result.OperationsResult;
import com.garrinia.levoyage.network.service.CatalogService;

import java.util.ArrayList;
import java.util.List;

public class OperationDataSource
{
	public static List<Operation> getOperations(boolean isCurrent, int operationType)
	{
		return new Select()
				.from(Operation.class)
				.where("operationType = ?", operationType)
				.execute();
	}

	public static List<Operation> getOperations()
	{
		return new Select()
				.from(Operation.class)
				.execute();
	}

	public static boolean hasOperationsbyType(int operationType)
	{
		// limit(1) with executeSingle only tests whether a row exists, without loading every
		// operation of that type.
		Operation operation = new Select()
				.from(Operation.class)
				.where("operationType = ?", operationType)
				.limit(1)
				.executeSingle();
		return operation != null;
	}

	public static List<Operation> getOperations(int operationType)
	{
		return new Select()
				.from(Operation.class)
				.where("operationType = ?", operationType)
				.execute();
	}

	public static Operation getOperation(long operationId)
	{
		return new Select()
				.from(Operation.class)
				.where("operationId = ?", operationId)
				.executeSingle();
	}

	public static List<Operation> getFilteredOperations(boolean isCurrent, int operationType)
	{
		List<Filter> filters = FilterDataSource.getEnableFilter();
		List<Operation> operations;

		// An operationType of -1 selects operations of every type instead of querying by type.
		if (operationType == -1)
		{
			operations = getOperations();
		}
		else
		{
			operations = getOperations(operationType);
		}

		// With no filters, the unfiltered list from the query is returned unchanged.
		if (filters.size() != 0)
		{
			operations = getMatchedOperations(filters, operations);
		}

		return operations;
	}

	public static List<Operation> getFilteredOperations(int operationType)
	{
		List<Filter> filters = FilterDataSource.getEnableFilter();
		List<Operation> operations = getOperations(operationType);

		if (filters.size() != 0)
		{
			operations = getMatchedOperations(filters, operations);
		}

		return operations;
	}

	public static List<Operation> getPendingFilteredOperations()
	{
		FilterManager instance = FilterManager.getInstance();
		// Uses FilterManager's pending filters instead of the enabled ones and always covers every
		// operation type.
		List<Filter> filters = instance.getPendingFilters();
		List<Operation> operations = getOperations();

		if (filters.size() != 0)
		{
			operations = getMatchedOperations(filters, operations);
		}

		return operations;
	}

	private static List<Operation> getMatchedOperations(List<Filter> filters, List<Operation> operations)
	{
		List<Operation> match = new ArrayList<>();
		for (Operation operation : operations)
		{
			if (checkOperation(operation, filters))
			{
				match.add(operation);
			}
		}

		return match;
	}

	/**
	 * Filters combine as AND across filter types and OR within a type. With filters {type 1 id 5,
	 * type 1 id 6, type 2 id 9} and an operation whose entries are type 1 items [6] and type 2
	 * items [3], matchedTypeFilter becomes [1], so the type 2 filter is not covered and the result
	 * is false.
	 */
	private static boolean checkOperation(Operation operation, List<Filter> filters)
	{
		List<Integer> matchedTypeFilter = new ArrayList<>();

		for (Filter filter : filters)
		{
			if (checkOperationFilter(operation, filter))
			{
				matchedTypeFilter.add(filter.type);
			}
		}

		for (Filter filter : filters)
		{
			if (!matchedTypeFilter.contains(filter.type))
			{
				return false;
			}
		}

		return true;
	}

	private static boolean checkOperationFilter(Operation operation, Filter filter)
	{
		// A filter matches when the operation has an entry whose id equals filter.type and whose
		// itemsId contains filter.filterId.
		for (Operation.OperationFilter opFilter : operation.filters)
		{
			if (opFilter.id == filter.type)
			{
				for (int id : opFilter.itemsId)
				{
					if (filter.filterId == id)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Does nothing when requester is null; the result only reaches the listeners and is not stored
	 * by this method.
	 */
	public static void getOperations(Response.Listener<OperationsResult> pOnSuccess, Response.ErrorListener pOnError, Requestable requester)
	{
		if (requester != null)
		{
			CatalogService.getOperations(pOnSuccess, pOnError, requester);
		}
	}
}
