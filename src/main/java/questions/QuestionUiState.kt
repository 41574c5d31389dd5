package questions

import androidx.databinding.ObservableBoolean
import com.norlaria.nanamarket_v2.enities.Question

/** What a question's screen shows: its title, answer and contact link or e-mail subject. */
class QuestionUiState(val question: Question, val isRtl: Boolean) {
    val title: String? get() = question.title
    val link: String? get() = question.link
    val email: String? get() = question.email ?: question.title
    val viewState = ObservableBoolean()
}
