/*
 * Transport of a collective-activity ficha under a header with a single lotação: the place, the
 * activity type, coded themes and audiences, and the participants and professionals.
 */
package br.gov.bradebex.esus.cds.transport.dto.atividadecoletiva;

import br.gov.bradebex.esus.cds.transport.dto.common.UnicaLotacaoHeaderTransport;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Ficha de atividade coletiva (FAC).
 */
@Getter
@Setter
public class FichaAtividadeColetivaTransport {

	private UnicaLotacaoHeaderTransport headerTransport;

	private String uuidFicha;

	private Integer tbCdsOrigem;

	private String cnesLocalAtividade;

	private String outraLocalidade;

	private String inep;

	private Long turno;

	/**
	 * In CdsCategoriaTipoAtividadeColetivaDbEnum, types 1 to 3 resolve to REUNIAO, and any other
	 * type, for example 4, resolves to null.
	 */
	private Long atividadeTipo;

	private List<Long> temasParaReuniao;

	private List<Long> publicoAlvo;

	private List<Long> temasParaSaude;

	private List<Long> praticasEmSaude;

	private String procedimento;

	private Boolean pseEducacao;

	private Boolean pseSaude;

	/**
	 * Kept separate from participantes; no count is derived from the list here.
	 */
	private Integer numParticipantes;

	private Integer numAvaliacoesAlteradas;

	private List<ParticipanteRowItemTransport> participantes;

	private List<ProfissionalCboRowItemTransport> profissionais;
}
