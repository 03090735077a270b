/*
 * Groups what a PEC attendance produces for export: the citizen's CNS and CPF plus up to nine
 * record parts, one field per record type, each typed with that record's own transport class. The
 * fields are independent Lombok properties. This class checks no consistency between the top-level
 * CNS/CPF and those inside the parts, such as the ones in procedure or vaccination children.
 */
package br.gov.bradebex.esus.cds.vcurrent.transport.dto.pec;

import br.gov.bradebex.esus.cds.transport.dto.atendimentodomiciliar.FichaAtendimentoDomiciliarMasterTransport;
import br.gov.bradebex.esus.cds.transport.dto.atendimentoindividual.FichaAtendimentoIndividualMasterTransport;
import br.gov.bradebex.esus.cds.transport.dto.atendimentoodontologico.FichaAtendimentoOdontologicoMasterTransport;
import br.gov.bradebex.esus.cds.transport.dto.avaliacaoelegibilidade.FichaAvaliacaoElegibilidadeTransport;
import br.gov.bradebex.esus.cds.transport.dto.complementarzikamicrocefalia.FichaComplementarZikaMicrocefaliaTransport;
import br.gov.bradebex.esus.cds.transport.dto.consumoalimentar.FichaConsumoAlimentarTransport;
import br.gov.bradebex.esus.cds.transport.dto.cuidadocompartilhado.CuidadoCompartilhadoTransport;
import br.gov.bradebex.esus.cds.transport.dto.procedimento.FichaProcedimentoMasterTransport;
import br.gov.bradebex.esus.cds.transport.dto.vacinacao.FichaVacinacaoMasterTransport;

import lombok.Getter;
import lombok.Setter;

/**
 * Atendimento registrado no PEC: o cidadão e as partes do atendimento, cada uma no leiaute da ficha
 * do seu tipo (ausente quando o atendimento não a tem).
 */
@Getter
@Setter
public class EsusPecAtendimentoTransport {

	private String cnsCidadao;

	private String cpfCidadao;

	private FichaAtendimentoIndividualMasterTransport atendimentoIndividual;

	/**
	 * Reuses the standalone procedure record class, so its own header, uuid, tpCdsOrigem and
	 * totals travel inside the attendance as well.
	 */
	private FichaProcedimentoMasterTransport procedimento;

	private FichaAtendimentoOdontologicoMasterTransport atendimentoOdontologico;

	private FichaAtendimentoDomiciliarMasterTransport atendimentoDomiciliar;

	private FichaAvaliacaoElegibilidadeTransport avaliacaoElegibilidade;

	private FichaComplementarZikaMicrocefaliaTransport complementarZikaMicrocefalia;

	/**
	 * Also the standalone vaccination record class, carrying its own header and the per-citizen
	 * children list.
	 */
	private FichaVacinacaoMasterTransport vacinacao;

	private FichaConsumoAlimentarTransport consumoAlimentar;

	private CuidadoCompartilhadoTransport cuidadoCompartilhado;
}
