/*
 * Holds a replaceable, process-wide factory for action, cell and view info objects. The default
 * instance builds the plain classes and ignores its BaseParser argument. setFactory swaps in a
 * subclass so that every later getFactory caller gets custom info types.
 */
package com.priviza.android.parse;

import com.priviza.android.action.ActionInfo;
import com.priviza.android.model.CellInfo;
import com.priviza.android.model.ViewInfo;

/**
 * Abstract class for constructing info objects. Allows clients to override info classes using sub-classes.
 */
public abstract class AbstractInfoFactory {

	/**
	 * This default stays in effect until setFactory is called; every caller shares whichever
	 * instance is set.
	 */
	private static AbstractInfoFactory factory = new AbstractInfoFactory() {

		@Override
		public ActionInfo createActionInfo(BaseParser data) {
			return new ActionInfo();
		}

		@Override
		public CellInfo createCellInfo(BaseParser data) {
			return new CellInfo();
		}

		@Override
		public CellInfo createCellInfo(CellInfo cellInfo) {
			// The copy variant builds a new CellInfo from an existing one through its copy
			// constructor.
			return new CellInfo(cellInfo);
		}

		@Override
		public ViewInfo createViewInfo(BaseParser data) {
			return new ViewInfo();
		}

	};

	/**
	 * Sets the localized factory
	 * @param factory - Context specific factory
	 */
	public static void setFactory(AbstractInfoFactory factory) {
		AbstractInfoFactory.factory = factory;
	}

	public static AbstractInfoFactory getFactory() {
		return factory;
	}

	public abstract ActionInfo createActionInfo(BaseParser data);
	public abstract CellInfo createCellInfo(BaseParser data);
	public abstract CellInfo createCellInfo(CellInfo cellInfo);
	public abstract ViewInfo createViewInfo(BaseParser data);
	
}
