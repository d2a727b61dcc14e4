/*
 * Supplies a result formatter for a score id, with FORMATTER_NOOP as a ready-made fallback.
 */
package com.nornetec.arielle.model.types;

import com.nornetec.arielle.model.types.internal.ResultFormatterLocal;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface ResultFormatterProvider
{
    /**
     * Prints the raw double through String.valueOf, so 1234.5 becomes "1234.5". It ignores
     * applySpans, has no unit and never animates.
     */
    ResultFormatterLocal FORMATTER_NOOP = new ResultFormatterLocal()
    {
        @Override
        @Nonnull
        public CharSequence format( final double value, boolean applySpans )
        {
            return String.valueOf( value );
        }

        @Override
        @Nonnull
        public CharSequence formatNoUnit( final double value, boolean applySpans )
        {
            return String.valueOf( value );
        }

        @Override
        @Nonnull
        public CharSequence formatOnlyUnit( boolean applySpans )
        {
            return "";
        }

        @Override
        public boolean isValueAnimatable(double value)
        {
            return false;
        }
    };

    /**
     * May return null, and it accepts a null scoreId.
     */
    @Nullable
    ResultFormatterLocal getFormatter( @Nullable String scoreId );
}
