package br.ufsc.bridge.pec.backend.module;

import br.ufsc.bridge.pec.backend.common.recursos.Resource;
import br.ufsc.bridge.pec.backend.common.recursos.SimpleResource;

/**
 * The resources of the report pages: each report, and under it the choices of the report a
 * profile may grant (any municipality, any health unit, any team, any professional, the
 * professional category).
 */
public final class Resources {

	public static final Relatorios relatorios = new Relatorios();

	private Resources() {
	}

	public static class Relatorios extends Resource {

		/**
		 * These initializers read this node's path, which is already set because the super
		 * constructor runs before field initializers.
		 */
		public final Consolidados consolidados = new Consolidados(this);
		public final Producao producao = new Producao(this);

		/**
		 * Package-private constructors keep other packages from building nodes, so they reach the
		 * tree only through the relatorios constant.
		 */
		Relatorios() {
			super(null, "relatorios");
		}
	}

	public static class Consolidados extends Resource {

		public final Relatorio situacaoTerritorio = new Relatorio(this, "situacaoTerritorio");
		public final Relatorio cadastroDomiciliarTerritorial = new Relatorio(this, "cadastroDomiciliarTerritorial");
		public final Relatorio cadastroIndividual = new Relatorio(this, "cadastroIndividual");

		Consolidados(Resource parent) {
			super(parent, "consolidados");
		}
	}

	public static class Producao extends Resource {

		public final Relatorio atendimentoDomiciliar = new Relatorio(this, "atendimentoDomiciliar");
		public final Relatorio atendimentoIndividual = new Relatorio(this, "atendimentoIndividual");
		public final Relatorio atendimentoOdontologicoIndividual = new Relatorio(this, "atendimentoOdontologicoIndividual");
		public final Relatorio atividadeColetiva = new Relatorio(this, "atividadeColetiva");
		public final Relatorio avaliacaoElegibilidadeAdmissao = new Relatorio(this, "avaliacaoElegibilidadeAdmissao");
		public final Relatorio marcadoresConsumoAlimentar = new Relatorio(this, "marcadoresConsumoAlimentar");
		public final Relatorio procedimentosConsolidados = new Relatorio(this, "procedimentosConsolidados");
		public final Relatorio procedimentos = new Relatorio(this, "procedimentos");
		public final Relatorio resumoProducao = new Relatorio(this, "resumoProducao");
		public final Relatorio sindromeNeurologicaZikaMicrocefalia = new Relatorio(this, "sindromeNeurologicaZikaMicrocefalia");
		public final Relatorio vacinacao = new Relatorio(this, "vacinacao");
		public final Relatorio visitaDomiciliar = new Relatorio(this, "visitaDomiciliar");

		Producao(Resource parent) {
			super(parent, "producao");
		}
	}

	public static class Relatorio extends Resource {

		/**
		 * Example path: relatorios.consolidados.cadastroIndividual.municipio; the same names under
		 * another report give different paths.
		 */
		public final Resource municipio = new Resource(this, "municipio");
		public final Resource unidadeSaude = new Resource(this, "unidadeSaude");
		public final Resource todasEquipes = new Resource(this, "todasEquipes");
		public final TodosProfissionais todosProfissionais = new TodosProfissionais(this);

		Relatorio(Resource parent, String name) {
			super(parent, name);
		}
	}

	/**
	 * Extends SimpleResource, unlike the other choices, yet its path is built the same way through
	 * Resource.
	 */
	public static class TodosProfissionais extends SimpleResource {

		public final Resource categoriaProfissional = new Resource(this, "categoriaProfissional");

		TodosProfissionais(Resource parent) {
			super(parent, "todosProfissionais");
		}
	}
}
