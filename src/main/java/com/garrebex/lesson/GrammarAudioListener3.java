/*
 * Click handler that asks its GrammarFragment to play the fixed grammar clip grammar_01_02_03.
 */
package com.garrebex.lesson;

import android.view.View;

import com.garrebex.topscreen.R;

class GrammarAudioListener3 implements View.OnClickListener {
		final GrammarFragment f;
		
		GrammarAudioListener3(GrammarFragment f){this.f = f;}

		@Override
		public void onClick(View v) {
				f.playGrammar(R.raw.grammar_01_02_03);
		}
	}
