/*
 * Lets a view take its whole display setup from another ViewInfo chosen at runtime by an evaluator
 * over the bound cursors.
 */
package com.priviza.android.model;

import android.database.Cursor;

import com.priviza.android.logging.Logger;
import com.priviza.android.script.Evaluator;

public class ConditionalViewInfo extends ViewInfo
{
	public Evaluator condition;
	
	public ConditionalViewInfo()
	{
	}
	
	/**
	 * Copies the listed fields from the evaluated ViewInfo over this one; with no condition or a
	 * null result it logs and keeps the current values, and any other result type fails the cast.
	 */
	@Override
	public void setState( Cursor... data )
	{
		ViewInfo state = null;
		if ( condition != null )
		{
			state = (ViewInfo)condition.evaluateWithParameters( data );
		}
		if ( state != null )
		{
			action = state.action;
			eventId = state.eventId;
			name = state.name;
			width = state.width;
			height = state.height;
			isHeightPercent = state.isHeightPercent;
			isWidthPercent = state.isWidthPercent;
			onClick = state.onClick;
			visibleIf = state.visibleIf;
			visibility = state.visibility;
			
			names = state.names;
			nameEvaluator = state.nameEvaluator;
			validator = state.validator;
			
			srcResId = state.srcResId;
			src = state.src;
			initializer = state.initializer;
			binder = state.binder;
			font = state.font;
		}
		else
		{
			Logger.getGlobal().log( "StateAware View failed to evaluate." );
		}
	}

	public class Case extends ViewInfo
	{
		private Evaluator.Match match;
		
		/**
		 * Pairs the condition name with this case in a ReturnOperation, keeps it and returns it.
		 */
		public Evaluator.Match setIsClause( String conditionName )
		{
			match = new Evaluator.ReturnOperation<>( conditionName, this );
			return match;
		}
	}
}
