/*
 * Click handler that asks its GrammarFragment to play the fixed grammar clip grammar_01_02_02.
 */
package com.garrebex.lesson;

import android.view.View;

import com.garrebex.topscreen.R;

class GrammarAudioListener2 implements View.OnClickListener {
		final GrammarFragment f;
		GrammarAudioListener2(GrammarFragment f){this.f = f;}

		@Override
		public void onClick(View v) {
				f.playGrammar(R.raw.grammar_01_02_02);
		}
	}
