package br.gov.alnovex.report.common.api.painelquadrosfichas;

import br.gov.alnovex.report.common.api.relatorios.DimensaoSearchDto;

import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * A definição de um filtro que o usuário escolhe num painel de fichas (o rótulo que a tela mostra).
 * As definições são constantes: servem de chave no mapa dos valores escolhidos
 * (RelatorioFichaSeletor.getDynamicSeletors()), comparadas pela identidade.
 */
@Getter
@SuperBuilder
public abstract class DynamicSelector<T> {

	private final String label;

	protected DynamicSelector(String label) {
		this.label = label;
	}

	/**
	 * O texto de um valor escolhido, para a lista de filtros do relatório.
	 */
	public String descricao(Object valor) {
		// DimensaoSearchDto values show their description; anything else goes through
		// String.valueOf, so a null value prints as "null".
		return valor instanceof DimensaoSearchDto ? ((DimensaoSearchDto) valor).getDescricao() : String.valueOf(valor);
	}
}
